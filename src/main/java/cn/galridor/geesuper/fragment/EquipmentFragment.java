/*
 * Equipment tab that stacks four device cards, each one a child fragment in its own frame, and
 * reorders them vertically as they expand or collapse. setItemExpanded moves a card between an
 * expanded list and a collapsed list. After a short delay on the main thread it sets each card's
 * top margin, placing expanded cards first and collapsed cards after them. pauseChildren and
 * resumeChildren stop and restart the bleService of three card types. Tapping a card frame opens
 * that device's own main screen.
 */
package cn.galridor.geesuper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.galridor.geesuper.R;

import java.util.ArrayList;
import java.util.List;

public class EquipmentFragment extends BaseFragment implements View.OnClickListener {

	private FrameLayout feederLayout;
	private FrameLayout xuxukouLayout;
	private FrameLayout thermLayout;
	private FrameLayout juicecupLayout;
	private String logTag = "EquipmentFragment";

	/**
	 * Indexed by card position 0 to 3 in itemLayouts order (feeder, xuxukou, therm, juicecup). Any
	 * other position throws.
	 */
	boolean[] itemExpanded = new boolean[4];
	FrameLayout[] itemLayouts = new FrameLayout[4];

	/**
	 * topOrder holds expanded positions with the newest first, and bottomOrder holds collapsed
	 * ones. Read in sequence, the two lists give the stacking order.
	 */
	private List<Integer> topOrder = new ArrayList<>();
	private List<Integer> bottomOrder = new ArrayList<Integer>();

	private FragmentManager fragmentManager;
	/**
	 * Main-looper handler, so the layout pass touches views on the UI thread whatever thread calls
	 * setItemExpanded.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());

	private Fragment feederFragment;
	private Fragment xuxukouFragment;
	private Fragment thermFragment;
	private Fragment juicecupFragment;

	public static EquipmentFragment newInstance() {
		return new EquipmentFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		Log.d(logTag, "HomeFragment onCreateView  ");
		setContentLayout(R.layout.gee_equipment);

		feederLayout = (FrameLayout) view.findViewById(R.id.feeder_layout);
		xuxukouLayout = (FrameLayout) view.findViewById(R.id.xuxukou_layout);
		thermLayout = (FrameLayout) view.findViewById(R.id.therm_layout);
		juicecupLayout = (FrameLayout) view.findViewById(R.id.juicecup_layout);

		itemLayouts[0] = feederLayout;
		itemLayouts[1] = xuxukouLayout;
		itemLayouts[2] = thermLayout;
		itemLayouts[3] = juicecupLayout;

		// Filled only when the list is empty. Both lists are fields and survive a recreated view,
		// so the order is kept.
		if (bottomOrder.size() == 0) {
			for (int i = 0; i < 4; i++) {
				bottomOrder.add(i);
			}
		}

		setTitleBackground(R.drawable.logo_transparent);
		setTitle("");

		leftImage.setVisibility(View.GONE);
		rightImage.setImageResource(R.drawable.galridor_equipment_add);
		rightImage.setVisibility(View.GONE);

		fragmentManager = getChildFragmentManager();

		// the cards are added once: a view created again shows the ones already there
		if (fragmentManager.findFragmentByTag("feeder") == null) {
			feederFragment = new FeederFragment();
			xuxukouFragment = new XuxukouFragment();
			juicecupFragment = new JuicecupFragment();
			thermFragment = new ThermFragment();

			fragmentManager.beginTransaction().add(R.id.feeder_layout, feederFragment, "feeder").commit();
			fragmentManager.beginTransaction().add(R.id.xuxukou_layout, xuxukouFragment,"xuxukou").commit();
			fragmentManager.beginTransaction().add(R.id.therm_layout, thermFragment, "therm").commit();
			fragmentManager.beginTransaction().add(R.id.juicecup_layout, juicecupFragment,"juicecup").commit();
		}

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(logTag, "onActivityResult:" + requestCode);
		// Any result delivered to this fragment restarts the cards' services.
		resumeChildren();

	}

	public synchronized void setItemExpanded(final int position, boolean expanded) {
		Log.d(logTag, position + " " + expanded);
		// A repeated call with the same state queues no layout pass.
		if (itemExpanded[position] == expanded) {
			return;
		}
		itemExpanded[position] = expanded;
		// The pass reads itemExpanded when it runs 200 ms later, not the argument. A quick expand
		// then collapse therefore lays out the latest state both times.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int itemHeight = (int) getResources().getDimension(R.dimen.gee_epuipment_height);
				int offset = 0;
				if (itemExpanded[position]) {
					if (!topOrder.contains(position)) {
						topOrder.add(0, position);
					} else {
						topOrder.set(0, position);
					}
					if (bottomOrder.contains(position)) {
						bottomOrder.remove((Integer) position);
					}
				} else {
					if (topOrder.contains(position)) {
						topOrder.remove((Integer) position);
					}
					if (!bottomOrder.contains(position)) {
						bottomOrder.add(0, position);
					}
				}

				Log.d(logTag, "list " + topOrder.size() + " " + bottomOrder.size());

				// Example with item height h, starting from the initial state: expanding card 2
				// gives topOrder [2] and bottomOrder [0,1,3]. Card 2 gets margin 0, card 0 gets h,
				// card 1 gets 2h and card 3 gets 3h.
				for (Integer top : topOrder) {
					setItemOffset(itemLayouts[top], offset);
					offset += itemHeight;
				}

				for (Integer bottom : bottomOrder) {
					setItemOffset(itemLayouts[bottom], offset);
					offset += itemHeight;
				}
			};
		}, 200);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// the cards' pending moves need this fragment's resources: none runs once it is gone
		uiHandler.removeCallbacksAndMessages(null);
	}

	public void setItemOffset(View view, int offset) {
		// Copies the current params to keep width and height, and changes only the top margin.
		ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
		Log.d(logTag, "" + marginLayoutParams.topMargin + " " + offset);
		marginLayoutParams.setMargins(0, offset, 0, 0);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(marginLayoutParams);
		view.setLayoutParams(layoutParams);
	}

	public void pauseChildren() {
		List<Fragment> childFragments = fragmentManager.getFragments();
		Log.d(logTag, "fragment list:" + childFragments.size());
		for (Fragment fragment : childFragments) {
			// Each card is handled in its own try, so a service that fails or is null does not
			// stop the rest. Juicecup and other fragments are skipped.
			try {
				if (fragment instanceof FeederFragment) {
					((FeederFragment) fragment).bleService.cleanup();
				} else if (fragment instanceof XuxukouFragment) {
					((XuxukouFragment) fragment).bleService.pause();
				}else if (fragment instanceof ThermFragment) {
					((ThermFragment) fragment).bleService.pause();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void resumeChildren() {
		List<Fragment> childFragments = fragmentManager.getFragments();
		for (Fragment fragment : childFragments) {
			try {
				// The feeder restarts with startConnectLoop to match cleanup in pauseChildren; the
				// other two call resume.
				if (fragment instanceof FeederFragment) {
					((FeederFragment) fragment).bleService.startConnectLoop();
				} else if (fragment instanceof XuxukouFragment) {
					((XuxukouFragment) fragment).bleService.resume();
				}else if (fragment instanceof ThermFragment) {
					((ThermFragment) fragment).bleService.resume();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

		@Override
	public void onClick(View v) {
		Intent intent = null;
		// Only the feeder, therm and xuxukou frames open a screen. Any other id, the juicecup
		// frame included, returns without starting anything.
		switch (v.getId()) {
		case R.id.feeder_layout:
			intent = new Intent(getActivity(), com.syravan.feeder.act.MainActivity.class);
			break;
		case R.id.therm_layout:
			intent = new Intent(getActivity(), com.syravan.thermometer.act.MainActivity.class);
			break;
		case R.id.xuxukou_layout:
			intent = new Intent(getActivity(), com.veltedor.diapersapp.act.MainActivity.class);
			break;
		default:
			return;
		}
		startActivity(intent);
	}
}
