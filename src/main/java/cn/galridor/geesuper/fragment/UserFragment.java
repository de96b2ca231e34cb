/*
 * Shows the "me" page, where three list items open baby info, account info, or a logout
 * confirmation. Clicks from all three go through onClick. The first two start an activity, while
 * logout shows a hint dialog whose first button starts LoginActivity, logs out through the
 * inherited app, and finishes the host activity. On each resume, the circular icon of the baby
 * item is reloaded from the stored portrait of the inherited user.
 */
package cn.galridor.geesuper.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galridor.common.util.DebouncedClickListener;
import cn.galridor.common.util.ImageUtils;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;
import cn.galridor.common.view.ListItem;
import cn.galridor.geesuper.GalridorSupport;
import cn.galridor.geesuper.R;
import cn.galridor.geesuper.act.user.LoginActivity;

import com.syravan.feeder.act.AccountInfoActivity;
import com.syravan.feeder.act.BabyInfoActivity;

public class UserFragment extends BaseFragment implements View.OnClickListener {
    private ListItem babyInfoItem;
    private ListItem accountInfoItem;
    private ListItem logoutItem;

    /**
     * Takes no arguments, so the fragment carries no Bundle state.
     */
    public static UserFragment newInstance() {
        return new UserFragment();
    }

    /**
     * The portrait is reloaded on every resume, not only when the view is created.
     */
    public void onResume() {
        super.onResume();
        loadHeadPortrait();
    }

    private void loadHeadPortrait() {
        // The portrait file is keyed by user id, for example user 42 gives "head_portrait_42"
        // under "Galridor". If no drawable loads, the item keeps its current icon.
        String imageName = "head_portrait_"+user.getId();
        Drawable drawable = ImageUtils.loadDrawable(getActivity(), "Galridor", imageName);
        if(drawable != null){
            babyInfoItem.setItem_icon1_cicle(drawable);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ids below are looked up in the view returned by super, so setContentLayout must
        // place gee_me inside it before these lookups.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.gee_me);
        // leftImage and rightImage come from the base class and are hidden on this page.
        leftImage.setVisibility(View.GONE);
        rightImage.setVisibility(View.GONE);

        babyInfoItem = view.findViewById(R.id.baby_info);
        accountInfoItem = view.findViewById(R.id.account_info);
        logoutItem = view.findViewById(R.id.logout_tv);
        babyInfoItem.setOnClickListener(new DebouncedClickListener(this));
        accountInfoItem.setOnClickListener(new DebouncedClickListener(this));
        logoutItem.setOnClickListener(new DebouncedClickListener(this));
        setTitleRes(R.string.me);
        return view;
    }

    /**
     * Adds nothing beyond the base class.
     */
    @Override
    public void updateData() {
        super.updateData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Stays null only on paths that return before startActivity.
        Intent intent = null;
        switch (id) {
            case R.id.baby_info:
                intent = new Intent(getActivity(), BabyInfoActivity.class);
                break;
            case R.id.account_info:
                intent = new Intent(getActivity(), AccountInfoActivity.class);
                break;
            // Logout returns early, so startActivity(intent) is never reached with a null intent. The second
            // dialog button (cancel) does nothing.
            case R.id.logout_tv:
                // The listener is attached after the dialog is shown, and nothing happens until a
                // button is pressed.
                DialogManager dialogHelper = new DialogHelper();
                dialogHelper.showHintDialog(getActivity(), R.drawable.ask,
                        getResources().getString(R.string.loginoff_tip));
                dialogHelper.setButtonListener(new DialogManager.DialogButtonListener() {
                    @Override
                    public void onSecondButtonClick(View v) {

                    }

                    @Override
                    public void onFirstButtonClick(View v) {
                        // Order: attach the application, start LoginActivity, log out of app, then
                        // finish getActivity().
                        GalridorSupport.attachApplication(getActivity(), app);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        UserFragment.this.startActivity(intent);
                        app.logout();
                        getActivity().finish();
                    }
                });
                return;
            default:
                return;
        }
        // Reached only for baby_info and account_info.
        startActivity(intent);
    }

}
