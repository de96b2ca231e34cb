/*
 * Shows the user's juice records grouped by calendar day: each group has a date heading and a
 * nested list of time and variety. loadRecords fills records from the local database when offline
 * or from the server when online, and buildGroups then installs a new GroupAdapter. The add button
 * opens RecordAddActivity with request code 1, and a result code 1 from it triggers a reload.
 */
package cn.galridor.fruitcup.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galridor.common.TipDialogs;
import cn.galridor.common.base.BaseActivity;
import cn.galridor.common.util.ConnectionChecker;
import cn.galridor.common.view.MyListView;
import cn.galridor.fruitcup.FeedUtils;
import cn.galridor.fruitcup.R;
import cn.galridor.fruitcup.api.ApiClient;
import cn.galridor.fruitcup.database.FruitcupDatabase;
import cn.galridor.fruitcup.model.AlarmInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//记录详情
public class RecordDetailActivity extends BaseActivity {
    private TextView addButton;
    private RecyclerView recyclerView;
    private GroupAdapter adapter;
    /**
     * Null until the first load supplies a list; each later load either replaces it or leaves it
     * unchanged.
     */
    List<AlarmInfo> records;
    RecyclerView.OnScrollListener scrollListener;

    /**
     * Groups are built from runs of consecutive records that share a date, so records should
     * already be ordered by day. For example, dates A, A, B, A give keys A then B, but the final
     * put replaces group A with only the last record.
     */
    private void buildGroups(){
        // A null or empty list returns without touching the adapter, so whatever list was shown
        // before stays on screen.
        if(records==null){
            return;
        }
        if(records.size()==0){
            return;
        }
        LinkedHashMap<String, List<AlarmInfo>> groups = new LinkedHashMap<>();
        String dateKey = "";
        List<AlarmInfo> details = new ArrayList<>();
        //分组
        for(int i=0;i<records.size();i++){
            AlarmInfo detail = records.get(i);
            String date = FeedUtils.formatDate(FeedUtils.dateFormat,detail.getTime());
            if(TextUtils.isEmpty(dateKey)){
                details.add(detail);
                dateKey = date;
            }else{
                if(date.equals(dateKey)){
                    details.add(detail);
                }else{
                    groups.put(dateKey,details);
                    details = new ArrayList<>();
                    details.add(detail);
                    dateKey = date;
                }
            }

            // The last run is stored only here, once the final record has been added to it.
            if(i==records.size()-1){
                groups.put(dateKey,details);
            }
        }
        // A fresh adapter is built each time because GroupAdapter copies its keys when it is
        // constructed.
        adapter = new GroupAdapter(this,groups);
        recyclerView.setAdapter(adapter);
        hideSoftKeyboard();
    }
    /**
     * Offline, this user's records come from the local database. Online, they come from the server
     * with empty filters and orderby "0", and nothing is written back locally.
     */
    private void loadRecords(){
        TipDialogs.showProgressDialog(this,getString(R.string.watting));
        if (!ConnectionChecker.isNetworkAvailable(this)) {
            records = FruitcupDatabase.getInstance(this).loadNursingDetails(user.getId());
            buildGroups();
            TipDialogs.dismissProgressDialog();
        } else {
            ApiClient.getInstance().fetchJuiceRecords("", "", "", "0", new ApiClient.ResultCallback() {
                @Override
                public void onResult(String status, Object data) {
                    if (status.equals("1")) {
                        try {
                            // data is the juiceRecord text delivered by fetchJuiceRecords.
                            JSONArray jsonArray = new JSONArray((String) data);
                            // An empty array leaves records as it was, so buildGroups redraws the
                            // previous list or returns when it is null.
                            if (jsonArray.length() > 0) {
                                records = new ArrayList<>();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject recordObject = (JSONObject) jsonArray.get(i);

                                String variety = recordObject.getString("variety");
                                String time = recordObject.getString("time");
                                AlarmInfo info = new AlarmInfo();
                                info.setTitle(variety);
                                info.setTime(FeedUtils.parseDateTime(time).getTime());
                                records.add(info);
                            }
                            // If any element fails to parse, this step is skipped and the earlier
                            // list stays; finally still closes the progress dialog.
                            buildGroups();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            TipDialogs.dismissProgressDialog();
                        }
                    } else {
                        // Failure statuses only close the progress dialog and show the user no
                        // message.
                        TipDialogs.dismissProgressDialog();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the add button's startActivityForResult. Result code 1 is set by
        // RecordAddActivity only after a successful upload.
        if(requestCode==1 && resultCode==1){            
            loadRecords();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juice_record_detail2);
        setTitle(R.string.record);
        addButton = (TextView) findViewById(R.id.tv_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecordDetailActivity.this, RecordAddActivity.class);
                startActivityForResult(intent,1);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Any change in scroll state hides the soft keyboard.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                hideSoftKeyboard();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        loadRecords();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recyclerView.removeOnScrollListener(scrollListener);
    }

    /**
     * Position i maps to keys[i], the i-th date in insertion order, and then to that day's list of
     * records.
     */
    private class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
        List<String> keys;
        Context context;
        LinkedHashMap<String, List<AlarmInfo>> groups;
        public GroupAdapter(Context context,LinkedHashMap<String, List<AlarmInfo>> groups){
            this.context = context;
            this.groups = groups;
            // The keys are copied once here, so later changes to the map are not seen; buildGroups
            // supplies a new adapter instead.
            keys = new ArrayList(groups.keySet());
        }

        @Override
        public int getItemCount() {
            return keys.size();
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position) {
            bindGroup(holder, position);
        }

        class GroupViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            MyListView itemList;


            public GroupViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_time);
                itemList = (MyListView) itemView.findViewById(R.id.lv_item);
            }
        }

        public void bindGroup(GroupViewHolder holder,int position){
            holder.titleView.setText(keys.get(position));
            final List<AlarmInfo> items = groups.get(keys.get(position));
            // Each bind installs a new inner adapter over that day's records. Each row shows the
            // record's time in hour24MinuteFormat and its title.
            holder.itemList.setAdapter(new BaseAdapter() {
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
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = LayoutInflater.from(context).inflate(R.layout.juicecup_detail_item22,null);
                    TextView  timeView = (TextView) view.findViewById(R.id.tv_time);
                    TextView  varietyView = (TextView) view.findViewById(R.id.tv_method);
                    timeView.setText(FeedUtils.formatDate(FeedUtils.hour24MinuteFormat,items.get(position).getTime()));
                    varietyView.setText(items.get(position).getTitle());
                    return view;
                }
            });
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public GroupViewHolder inflateViewHolder(ViewGroup parent, int viewType){
            View view = LayoutInflater.from(context).inflate(R.layout.juicecup_detail_item2, parent,false);
            return new GroupViewHolder(view);
        }
    }

}
