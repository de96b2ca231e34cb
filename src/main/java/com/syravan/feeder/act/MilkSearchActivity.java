/*
 * Lets the user search milk powders by keyword and apply one result's brewing temperature to the
 * connected feeder over BLE. A search key press calls searchMilk, whose request callback hands the
 * response to showMilkList, which rebuilds milkList and a new MilkSearchAdapter over it. Tapping a
 * row opens a confirm dialog. Confirming sends the temperature, then a second command, then reads
 * back a stored preference to choose between the success and failure dialogs in showResult. The
 * callbacks share the milkList, adapter and progressDialog fields, so showResult expects
 * progressDialog to have been created by the confirm path first.
 */
package com.syravan.feeder.act;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galridor.common.TipDialogs;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;

import com.syravan.feeder.AppResources.Flags;
import com.syravan.feeder.AppResources.Ids;
import com.syravan.feeder.AppResources.Layouts;
import com.syravan.feeder.AppResources.Strings;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.model.MilkInfo;
import com.syravan.feeder.request.RequestManager;
import com.syravan.feeder.request.RequestManager.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MilkSearchActivity extends BleBaseActivity
{
	private ListView listView;
	/**
	 * Created only in the confirm handler when the device is connected; showResult dismisses it in
	 * both of its branches.
	 */
	DialogManager progressDialog;
	private EditText searchEdit;
	List<MilkInfo> milkList;
	MilkSearchAdapter adapter;
	/**
	 * Temperature last sent to the device; the delayed check reads it about 1000 ms after it was
	 * set.
	 */
	int brewTemp;

	/**
	 * Passes the keyword straight to the brand lookup; the callback forwards the result code and
	 * casts the result to a String for showMilkList.
	 */
	private void searchMilk(String kw)
	{
		if (kw.equals("")){

		}

		RequestManager.getInstance().fetchMilkPowderByBrand(kw, new ResultCallback() {
			@Override
			public void onResult(String code, Object result) {
				showMilkList(code, (String) result);
			}
		});
	}

	/**
	 * On success, shows a confirm dialog whose OK closes the activity; on failure, only a tip
	 * appears and the screen stays open for another pick.
	 */
	private void showResult(boolean isSucc)
	{
		if (isSucc)
		{
			progressDialog.dismiss();
			DialogManager succDialog = new DialogHelper();
			succDialog.showConfirmDialog(this, Flags.success, this.getResources().getString(Strings.set_ok), new String[0]);
			succDialog.setOkListener(new DialogManager.DialogOkListener() {
				@Override
				public void onOkClick(View v) {
					finish();
				}
			});
		}
		else
		{
			progressDialog.dismiss();
			TipDialogs.showTip(this, Flags.fail, this.getResources().getString(Strings.set_fail));
		}
	}

	/**
	 * Replaces milkList and the adapter before parsing, so any code other than "1" leaves an empty
	 * list. With code "1" the body must be a JSON array of objects, each carrying string fields
	 * brand, brewTemp and segment. A parse error is printed, and the rows added before it stay
	 * visible because the adapter is notified after each row.
	 */
	public void showMilkList(String code, String json)
	{
		try
        {
            milkList = new ArrayList<MilkInfo>();
            adapter = new MilkSearchAdapter(MilkSearchActivity.this, milkList);
            listView.setAdapter(adapter);
            
            if (code.equals("1")){
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = (JSONObject) jsonArray.get(i);
					String brand = object.getString("brand");
					String brewTemp = object.getString("brewTemp");
					String segment = object.getString("segment");

					MilkInfo info = new MilkInfo();
					info.setBrand(brand);
					info.setBrewingTemp(brewTemp);
					info.setSegment(segment);
					
					milkList.add(info);
					adapter.notifyDataSetChanged();
				}
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(Layouts.milk_search);

		// Hides the base activity's top bar; this layout has its own back image, which closes the
		// screen.
		topLayout.setVisibility(View.GONE);
		
		searchEdit = (EditText)this.findViewById(Ids.edit_text);
		listView = (ListView)this.findViewById(Ids.listView);
        
		ImageView backImageView = (ImageView)findViewById(Ids.backImageView1);
		backImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				finish();
			}
		});
        
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnKeyListener(new View.OnKeyListener()
        {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on the ENTER key-down, so one press runs one search rather than one on
				// down and one on up; returning false leaves the event to the field's default
				// handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					String searchKeyWord = searchEdit.getText().toString();
					searchMilk(searchKeyWord);
				}
				return false;
			}
		});
        
        // Starts with an empty list so the ListView has an adapter before any search result
        // arrives.
        milkList = new ArrayList<MilkInfo>();
        adapter = new MilkSearchAdapter(MilkSearchActivity.this, milkList);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                
                // position indexes milkList because the adapter was built
                // on that same list.
                MilkInfo info = milkList.get(position);
                final String brand = info.getBrand();
                final String temp = info.getBrewingTemp();
				final String segment = info.getSegment();
                
                DialogManager tipDialog = new DialogHelper();
                // The message puts the brand, the segment with its suffix string, and the
                // brewing-temperature prompt on three lines.
                String confirmMessage = brand + "\n" + segment + MilkSearchActivity.this.getString(Strings.segment) + "\n" + MilkSearchActivity.this.getString(Strings.set_brewingTemp);
                tipDialog.showHintDialog(MilkSearchActivity.this, Flags.ask, confirmMessage);

                tipDialog.setButtonListener(new DialogManager.DialogButtonListener() {
					@Override
					public void onSecondButtonClick(View v) {
					
					}

					@Override
					public void onFirstButtonClick(View v) {

                        // Only the BLE commands depend on the connection; the record request after
                        // this if/else is sent in both cases.
                        if (bleService.isConnected()){
                            progressDialog = new DialogHelper();
                            progressDialog.showProgressDialog(MilkSearchActivity.this, MilkSearchActivity.this.getResources().getString(Strings.watting));

                            // A missing, empty or not whole-number temperature falls back to 40.
                            if (temp != null && temp.matches("\\d+")){
                            	brewTemp  = Integer.parseInt(temp);
                            }else {
                            	brewTemp = 40;
                            }

                            // Sends the temperature as lowercase hex without padding, so 40
                            // becomes "28" and 100 becomes "64".
                            MilkSearchActivity.this.bleService.sendCommand("1001", new String[]{Integer.toHexString(brewTemp)});

                            // Waits 600 ms before the follow-up command and 400 ms more before
                            // reading the preference, so the check runs about 1000 ms after the
                            // first send.
                            new Handler().postDelayed(new Runnable(){
                                @Override
                                public void run() {
                                    MilkSearchActivity.this.bleService.sendCommand("14", new String[]{});
                                    new Handler().postDelayed(new Runnable(){
                                        @Override
                                        public void run() {
                                            // Success only when the stored WARM_TEMP_F value
                                            // equals ten times the sent temperature, so a sent 40
                                            // must read back as 400.
                                            boolean success = FeederUtils.getIntPref(MilkSearchActivity.this, "WARM_TEMP_F") == brewTemp * 10;
                                            showResult(success);
                                        }
                                    }, 400);
                                }
                            }, 600);
                            
                        }else{
                            TipDialogs.showTip(MilkSearchActivity.this, Flags.please, MilkSearchActivity.this.getString(Strings.not_connected));
                        }

                        //send triple
                        RequestManager.getInstance().addMilkPowderRecord(brand, temp, segment, new ResultCallback() {
                            @Override
                            public void onResult(String s, Object o) {

                            }
                        });

					}
				});

			}
		});
        
		// Keyboard is requested 100 ms after onCreate, from a Timer thread that ends after it.
		final Timer keyboardTimer = new Timer();
		keyboardTimer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchEdit, 0);
                keyboardTimer.cancel();
            }
        },100);
        

	}

	/**
	 * Keeps the list it was given as its own items, so rows added to milkList appear after
	 * notifyDataSetChanged.
	 */
	class MilkSearchAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		List<MilkInfo> items;

		public MilkSearchAdapter(Context context, List<MilkInfo> items) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MilkSearchItemHolder holder;
			// Inflates the row and caches its three text views in a holder only for new rows;
			// recycled rows reuse the holder stored in the view's tag.
			if (convertView == null) {
				holder = new MilkSearchItemHolder();
				convertView = inflater.inflate(Layouts.milk_search_item, null);
				holder.brandView = (TextView) convertView.findViewById(Ids.textView2);
				holder.tempView = (TextView) convertView.findViewById(Ids.textView4);
				holder.segmentView = (TextView) convertView.findViewById(Ids.textView6);
				convertView.setTag(holder);
			} else {
				holder = (MilkSearchItemHolder) convertView.getTag();
			}

			MilkInfo info = items.get(position);
			
			holder.brandView.setText(info.getBrand());
			// The temperature is shown as stored with a degree-Celsius sign appended, and the
			// segment gets the same suffix string as in the confirm dialog.
			holder.tempView.setText(info.getBrewingTemp() + "℃");
			holder.segmentView.setText(info.getSegment() + MilkSearchActivity.this.getString(Strings.segment));

			return convertView;
		}

	}

	/**
	 * Caches one row's text views so getView skips findViewById on recycled rows.
	 */
	public final class MilkSearchItemHolder {
		public TextView brandView;
		public TextView tempView;
		public TextView segmentView;
	}

}
