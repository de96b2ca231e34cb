/*
 * Child fragment base that sets activityCreated and calls loadData once its activity is created.
 * Subclasses override the empty loadData to fill their views.
 */
package cn.galridor.geesuper.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseSubFragment extends Fragment {

	public boolean activityCreated;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		this.activityCreated = true;
		loadData();
	}
	
	public void loadData() {
		
	}
}
