/*
 * Lists the scan history held in the database, one row per scan showing its date, time and point
 * change. The list is reloaded from the database on every resume, on each BROADCAST_RELOAD_LIST
 * broadcast, and after the clean button's confirmation clears the scan table and the saved
 * pictures. Each reload points both this fragment's mDBScans and the adapter at the same fresh
 * list, so a tapped row's position indexes the item that row displays. That item is passed to
 * PreviewImageActivity as a Serializable extra.
 */
package com.ralravel.bjfax.ui.fragment.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralravel.bjfax.R;
import com.ralravel.bjfax.object.AppInfo;
import com.ralravel.bjfax.service.database.BJFaxDB;
import com.ralravel.bjfax.service.database.DBScanItem;
import com.ralravel.bjfax.service.define.LibConfig;
import com.ralravel.bjfax.tools.AppLog;
import com.ralravel.bjfax.tools.BaseViewHolder;
import com.ralravel.bjfax.tools.DateUtils;
import com.ralravel.bjfax.tools.FileUtils;
import com.ralravel.bjfax.ui.BaseFragment;
import com.ralravel.bjfax.ui.activity.preview.PreviewImageActivity;
import com.ralravel.bjfax.ui.view.SMyAlertDialog;

import java.io.File;
import java.util.Date;
import java.util.List;

public class RecordFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{

	/**
	 * Broadcasting an intent with this action anywhere in the app makes the list reload while this
	 * fragment's view exists.
	 */
	public static final String BROADCAST_RELOAD_LIST = "RF_RELOAD_LISTVIEW";

	private ListView mListView = null;
	private Button mBtnClean = null;

	private RecordAdapter mAdapter = null;
	private List<DBScanItem> mDBScans = null;
	private BroadcastReceiver mReloadReceiver = null;

	@Override
	public String getFragmentTitle()
	{
		// The label reads "accumulated gifted points". The title is rebuilt on each call, so it
		// shows the point value at the moment the page is selected.
		return "累積贈送點數：" + LibConfig.get().getUserPoint();
	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.fragment_record;
	}

	@Override
	protected void findView(View rootView)
	{
		mListView = (ListView) rootView.findViewById(R.id.list_view_record);
		mBtnClean = (Button) rootView.findViewById(R.id.btn_clean_list);
	}

	@Override
	protected void initVars()
	{
		// mDBScans may still be null here. getCount then returns 0, so the list stays empty until
		// updateListView supplies data.
		mAdapter = new RecordAdapter(mBaseContext, mDBScans);
	}

	@Override
	protected void setListener()
	{
		mBtnClean.setOnClickListener(this);
		mListView.setOnItemClickListener(RecordFragment.this);

		// Every BROADCAST_RELOAD_LIST broadcast triggers a full reload, until onDestroyView.
		mBaseContext.registerReceiver(mReloadReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				updateListView();
			}
		}, new IntentFilter(BROADCAST_RELOAD_LIST));
	}

	@Override
	public void onDestroyView()
	{
		// This undoes the registration made in setListener, so the receiver does not outlive the
		// view it updates.
		mBaseContext.unregisterReceiver(mReloadReceiver);
		super.onDestroyView();
	}

	@Override
	protected void setData()
	{
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected boolean addHandlerMsg(Message msg)
	{

		return false;
	}

	@Override
	protected void removeHandlerMsg(Handler m_baseHandler)
	{

	}

	@Override
	public void onResume()
	{
		super.onResume();
		updateListView();
	}

	public void updateListView()
	{
		// The fragment and the adapter both get the new list before notifyDataSetChanged redraws
		// the rows, so click positions and the displayed rows agree.
		mDBScans = LibConfig.get().getDB().getScanList();
		mAdapter.setData(mDBScans);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_clean_list:
			SMyAlertDialog.AlertDialog(LibConfig.get().getActivity(), "確認刪除", "所有歷史紀錄包括圖檔與傳送紀錄\n\n注意：刪除將無法找回", "確認", "取消", new SMyAlertDialog.OnSMyAlertDialogListener()
			{

				@Override
				public void onConfirm()
				{
					// The table and the picture files are changed first and the reload runs last,
					// so the list shows the state after deletion.
					LibConfig.get().getDB().createTable(BJFaxDB.TABLE_NAME_SCAN);
					AppInfo.getInstance().removeSavePictures();
					updateListView();
				}

				@Override
				public void onCancel()
				{

				}
			}).show();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		AppLog.e(LibConfig.get().getActivity().toString());
		Intent intent = new Intent(LibConfig.get().getActivity(), PreviewImageActivity.class);

		Bundle bundle = new Bundle();
		bundle.putInt(PreviewImageActivity.BUNDLE_TYPE_KEY, PreviewImageActivity.BUNDLE_TYPE_PREVIEW_IMAGE);
		// position indexes mDBScans, the same list the adapter drew, so the preview receives the
		// scan behind the tapped row.
		bundle.putSerializable(PreviewImageActivity.BUNDLE_TYPE_DB_SCAN_ITEM, mDBScans.get(position));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	class RecordAdapter extends BaseAdapter
	{
		private Context mContext = null;

		private List<DBScanItem> mDBScans = null;
		/**
		 * These fields are reassigned on every getView call and only ever hold the last row's
		 * views.
		 */
		private TextView mTvDate = null, mTvTime = null, mTvPoint = null;

		public RecordAdapter(Context context, List<DBScanItem> dbScans)
		{
			mContext = context;
			setData(dbScans);
		}

		public void setData(List<DBScanItem> dbScans)
		{
			mDBScans = dbScans;
		}

		@Override
		public int getCount()
		{
			return mDBScans != null ? mDBScans.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return mDBScans != null ? mDBScans.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Gets a holder for either the recycled convertView or a newly inflated row layout.
			BaseViewHolder holder = BaseViewHolder.get(mContext, convertView, parent, R.layout.fragment_record_list_view_item, position);

			mTvDate = (TextView) holder.getView(R.id.tv_date);
			mTvTime = (TextView) holder.getView(R.id.tv_time);
			mTvPoint = (TextView) holder.getView(R.id.tv_point);

			DBScanItem scan = mDBScans.get(position);

			// When DataTime does not match the pattern, date is null and the raw string is shown
			// instead.
			Date date = DateUtils.formatString2Date("yyyy-MM-dd HH:mm:ss", scan.DataTime);

			// A recycled row still shows its previous item's text, so all three fields are cleared
			// before being filled.
			mTvDate.setText("");
			mTvPoint.setText("");
			mTvTime.setText("");

			if (date != null)
			{
				mTvDate.setVisibility(View.VISIBLE);
				mTvDate.setText(DateFormat.format("MM/dd", date));
				mTvTime.setText(DateFormat.format("kk:mm:ss", date));
			}
			else
			{
				mTvDate.setVisibility(View.GONE);
				mTvTime.setText(scan.DataTime);
			}

			// A negative value is shown with a minus sign and a positive or zero value with a plus
			// sign. For example, -3 gives "-3" and 0 gives "+0".
			if (scan.RespPoint < 0)
			{
				mTvPoint.setTextColor(Color.RED);
				mTvPoint.setText("-" + String.valueOf(-scan.RespPoint));
			}
			else
			{
				mTvPoint.setTextColor(Color.BLACK);
				mTvPoint.setText("+" + String.valueOf(scan.RespPoint));
			}
			
			// Rows whose image file no longer exists under the save path are greyed; all others
			// are black, with negative points in red.
			String strFilePath = AppInfo.getInstance().getSavePicturePath() + File.separator + scan.FileName;

			if (!FileUtils.checkFileExists(strFilePath))
			{
				mTvDate.setTextColor(Color.GRAY);
				mTvTime.setTextColor(Color.GRAY);
				mTvPoint.setTextColor(Color.GRAY);
			}
			else
			{
				mTvDate.setTextColor(Color.BLACK);
				mTvTime.setTextColor(Color.BLACK);
				mTvPoint.setTextColor(scan.RespPoint < 0 ? Color.RED : Color.BLACK);
			}

			// The row's root view is returned so the ListView can recycle it as a later
			// convertView.
			return holder.getConvertView();
		}
	}

}
