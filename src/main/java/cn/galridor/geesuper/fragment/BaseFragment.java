/*
 * Base for tab fragments. It inflates a shared layout with a title bar and a content frame, and it
 * fetches data only when the fragment is both visible and its activity is created.
 * setUserVisibleHint and onActivityCreated each call prepareFetchData, so whichever of them comes
 * last starts the fetch. fetchData is blocked by a guard between runs, while updateData runs on
 * every call that passes. The host, the application and the current user are cached on create, and
 * the user is read again on resume.
 */
package cn.galridor.geesuper.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.util.Logger;
import cn.galridor.geesuper.R;
import cn.galridor.geesuper.act.MainActivity;
import cn.galridor.model.User;

public class BaseFragment extends Fragment
{
	
	public final String tag = BaseFragment.class.getSimpleName();
	
	private RelativeLayout topLayout;
	private FrameLayout contentLayout;
	private TextView titleView;
	
	protected ImageView leftImage;
	protected ImageView rightImage;
	
	protected boolean visibleToUser;
	protected boolean viewCreated;
	/**
	 * Blocks fetchData from running again. Only the delayed reset in setFetchDelay clears it here,
	 * so without a delay it stays set.
	 */
	protected boolean fetching;
	
	/**
	 * fetch delay
	 */
	private boolean fetchDelayed;
	
	/**
	 * Used only when fetchDelayed is true; the default is ten seconds.
	 */
	private long fetchDelayMillis = 10000;
	
	/**
	 * Bound to the creating thread's looper. Its pending guard resets are dropped in onDestroy.
	 */
	protected Handler handler = new Handler();
	
	protected MainActivity mainActivity;
	
	protected BaseApplication app;
	protected User user;
	
	private void prepareFetchData()
	{
		Logger.debug(tag, tag + " prepareFetchData  " + visibleToUser + viewCreated + fetching);
		// Example: if the hint arrives before the activity is created, visibleToUser is true and
		// viewCreated is false, so nothing runs until onActivityCreated repeats this check.
		if (visibleToUser && viewCreated && !fetching)
		{
			fetching = true;
			fetchData();
			// Re-arms with the stored settings. A subclass that called setFetchDelay(true, 5000)
			// has fetching cleared five seconds after each fetch.
			setFetchDelay(fetchDelayed, fetchDelayMillis);
		}
		if (visibleToUser && viewCreated)
		{
			updateData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Logger.debug(tag, tag + " onCreateView  ");
		// Cleared until onActivityCreated, so a recreated view does not fetch before its activity
		// is ready.
		this.viewCreated = false;
		View contentView = inflater.inflate(R.layout.comm_fragment_base, null);

		titleView = (TextView) contentView.findViewById(R.id.title);
		topLayout = (RelativeLayout) contentView.findViewById(R.id.topLayout);
		leftImage = (ImageView) contentView.findViewById(R.id.leftImageView);
		rightImage = (ImageView) contentView.findViewById(R.id.rightImageView);
		contentLayout = (FrameLayout) contentView.findViewById(R.id.contentLayout);
		return contentView;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.debug(tag, tag + " onCreate  ");

		// These casts need a MainActivity host and a BaseApplication; any other type throws
		// ClassCastException.
		mainActivity = (MainActivity) getActivity();
		app = (BaseApplication)getActivity().getApplication();
		user = app.getCurrentUser();
	}

	public void setData(Object data)
	{

	}

	public final void setFetchDelay(boolean delayed, long millis)
	{
		fetchDelayed = delayed;
		fetchDelayMillis = millis;

		// When delayed is false nothing is posted, so fetching keeps its current value.
		if (delayed)
		{
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					fetching = false;
				}
			}, millis);
		}
	}

	public void updateData()
	{
		Logger.debug(tag,  tag + " updateData  ");
	}

	public void setTitle(String title)
	{
		// titleView exists only after onCreateView, so the title setters fail before then.
		titleView.setText(title);
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
	}

	public void fetchData()
	{
		Logger.debug(tag,  tag + " fetchData  ");
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	public void setTitleRes(int resId)
	{
		titleView.setText(getResources().getText(resId));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Logger.debug(tag,  tag + " onActivityCreated  ");
		this.viewCreated = true;
		prepareFetchData();
	}

	/**
	 * Records the visibility and tries to fetch data.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		this.visibleToUser = isVisibleToUser;
		
		prepareFetchData();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	public void setTitleBackground(int resId)
	{
		titleView.setBackgroundResource(resId);
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	public void setContentLayout(int layoutId)
	{
		contentLayout.removeAllViews();
		View layoutView = LayoutInflater.from(getActivity()).inflate(layoutId, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		contentLayout.addView(layoutView, params);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		Logger.debug(tag,  tag + " onDestroyView  ");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Read again so subclasses see a user that changed while this fragment was paused.
		user = app.getCurrentUser();
		Logger.debug(tag,  tag + " onResume  ");
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Logger.debug(tag,  tag + " onDestroy  ");
		
		handler.removeCallbacksAndMessages(null);
	}
}
