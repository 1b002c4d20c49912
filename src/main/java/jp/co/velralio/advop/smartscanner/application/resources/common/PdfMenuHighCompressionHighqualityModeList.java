/*
 * Builds the two-row radio list that picks normal or high quality mode for high-compression PDF.
 * The constructor takes the job setting holder from the application. createHighQualityModeAdapter
 * must then run before the adapter getters, onHolderChanged or any click, since those use the
 * adapters it builds. getView derives each row's selected look from the holder's PDF setting. A
 * click writes the chosen mode back to the holder, plays a sound, redraws the rows and notifies an
 * optional callback. The caller attaches the adapter and the click listener to its own ListView.
 */
package jp.co.velralio.advop.smartscanner.application.resources.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.MachineStatus;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;

public class PdfMenuHighCompressionHighqualityModeList {	
	
//////////////////////////////////////////////////////////////
// Data
//////////////////////////////////////////////////////////////
	private static final String CNAME = "ScanSetPdfMenuOcrSecuredList";
	private int my_id;
	private static int inst_id = 0;
	public static final String TAG_OCR_LANG_SEECT = "OCR_LANG_SELECTED";
	
	private Activity mActivity;
	private UIManager mUiManager;
	
	private static final int ITEM_HEIGHT = 80;	// [pixel]
	private static final int MARGINS_HEIGHT = 12;
	
	static int lv_cnt = 0;

	
	/**
	 * Row identifiers stored in UiData.menu_id. getView and the click listener switch on them, so
	 * any other id draws no selection and changes nothing.
	 */
	private static final int MENU_NORMAL			= 0;//normal mode
	private static final int MENU_HIGHQUALITY		= 1;//high quality mode
	
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder
	{
		ImageView img_back;
		ImageView img_radio;
		TextView text_keytop;
	}
	
	/**
	 * One list row: menu_id chooses the selection logic, and title_id is the string resource shown
	 * as the row text.
	 */
	private class UiData {
		int menu_id;
		int title_id;
		
		public UiData(int menu, int title) {
			menu_id = menu;
			title_id = title;
		}
	}

	// this class is used as Adapter of the high quality mode list (dataSource)
	public class HiqualityModeSetAdapter extends ArrayAdapter<UiData>
	{
		private LayoutInflater inflater;
		
		public HiqualityModeSetAdapter(Context context, List<UiData> objects) {
			// Resource 0 is fine here because getView inflates its own row layout and never uses
			// ArrayAdapter's default row.
			super(context, 0, objects);
			this.inflater = (LayoutInflater)context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override    
	    public boolean areAllItemsEnabled() {           
			// Returning false makes ListView ask isEnabled for each row; every row answers true,
			// so all rows are clickable.
			return false;    
	    }
		
		@Override    
		public boolean isEnabled(int position) {
			return true;    
		}
		
		// Method of Adapter called when row is drawn
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null) {
				// Inflating with attachToRoot false applies the parent's layout params but leaves
				// adding the row to the ListView.
				convertView = this.inflater.inflate(R.layout.listview_row_scanset_highcomp_highquality, parent, false);
		
				holder = new ViewHolder();
				holder.img_back = (ImageView)convertView.findViewById(R.id.img_back);
				holder.img_radio = (ImageView)convertView.findViewById(R.id.img_box);
				holder.text_keytop = (TextView)convertView.findViewById(R.id.text_keytop);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			UiData data = (UiData)getItem(position); 
			
			holder.text_keytop.setVisibility(View.VISIBLE);
			holder.text_keytop.setText(data.title_id);

			if (convertView.getVisibility() == View.VISIBLE) {	
				logDebug(String.format("getView[%d] %s",position, holder.text_keytop.getText().toString()));
			}
			
			// Exactly one row draws as selected: NORMAL when the holder's high quality flag is
			// false, HIGHQUALITY when it is true. Both the background and the radio icon are set
			// on every call because a recycled row keeps whatever state it last showed.
			switch(data.menu_id) {
			case MENU_NORMAL:
				if(mScanSettingDataHolder.getPdfSetting().isHighCompressionPdfHighqualityMode() == true)
				{
					// Non Selected draw
					holder.img_back.setSelected(false);
					holder.img_radio.setImageResource(R.drawable.icon_title_radio_n);
				}
				else
				{	
					// Selected draw
					holder.img_back.setSelected(true);
					holder.img_radio.setImageResource(R.drawable.icon_title_radio_w);
				}
				break;
			case MENU_HIGHQUALITY:
				if(mScanSettingDataHolder.getPdfSetting().isHighCompressionPdfHighqualityMode() == true)
				{
					// Selected draw
					holder.img_back.setSelected(true);
					holder.img_radio.setImageResource(R.drawable.icon_title_radio_w);
				}
				else
				{	
					// Non Selected draw
					holder.img_back.setSelected(false);
					holder.img_radio.setImageResource(R.drawable.icon_title_radio_n);
				}
				break;
			default:
				break;
			}
			
			// Passes the row's enabled flag, always true here, to the shared smartapp availability
			// helper.
			KeyAvailability.setKeyAvailability(convertView, isEnabled(position));
			return convertView;
		}
	}

	
//////////////////////////////////////////////////////////////
	// Method
	//////////////////////////////////////////////////////////////
	
	public PdfMenuHighCompressionHighqualityModeList(Activity activity, UIManager uiManager) {
		// The casts need the application to be a SmartScanApplication and its job holder a
		// ScanJobSettingDataHolder, or construction throws ClassCastException.
		ScanJobSettingDataHolder dh = (ScanJobSettingDataHolder)((SmartScanApplication)activity.getApplication()).getJobSettingHolder();
		mScanSettingDataHolder = dh;

		MachineStatus ms = ((SmartScanApplication)activity.getApplication()).getMachineStatus();
		mMachineStatus = ms;
		mActivity = activity;
		mUiManager = uiManager;
	}

	/**
	 * Calling this again replaces both adapters. A ListView still holding an old adapter is then
	 * no longer refreshed by onHolderChanged or by clicks.
	 */
	public void createHighQualityModeAdapter() {
		List<UiData> dataSource = new ArrayList<UiData>();
	
		UiData normal	= new UiData(MENU_NORMAL, R.string.txid_scan_f_pdf_highcomp_normal);
		UiData highquality	= new UiData(MENU_HIGHQUALITY, R.string.txid_scan_f_pdf_highcomp_highquality);
		
		
		// Insertion order fixes the positions: 0 is normal and 1 is high quality.
		dataSource.add(normal);
		dataSource.add(highquality);
		
		mHighqualityModeAdapter = new HiqualityModeSetAdapter(mActivity, dataSource);
		// Same row type with no items, for a ListView that should show no rows.
		mEmptyAdapter = new HiqualityModeSetAdapter(mActivity, new ArrayList<UiData>());
	}
	
	/**
	 * set LayoutParams for the high quality mode list
	 * 
	 * @param lv  high quality mode list
	 * @return RelativeLayout.LayoutParams
	 */
	public RelativeLayout.LayoutParams getHighqualityLayoutParam(ListView lv) {
		HiqualityModeSetAdapter adapter = (HiqualityModeSetAdapter)lv.getAdapter();
		int ListHeight = 0;
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, ListHeight);
		return layoutParam;
	}
	
	
	//////////////////////////////////////////////////////////////
	// Log Method
	//////////////////////////////////////////////////////////////
	private void logDebug(String str) {
	}
	
	//////////////////////////////////////////////////////////////
	// Variable
	//////////////////////////////////////////////////////////////
	private ScanJobSettingDataHolder mScanSettingDataHolder;
	private MachineStatus mMachineStatus;
	
	/**
	 * Both adapters stay null until createHighQualityModeAdapter runs.
	 */
	private HiqualityModeSetAdapter mHighqualityModeAdapter;
	private HiqualityModeSetAdapter mEmptyAdapter;
	

	//////////////////////////////////////////////////////////////
	// Method
	//////////////////////////////////////////////////////////////

	public ListAdapter getHighqualityModeAdapter() {
		return mHighqualityModeAdapter;
	}
	
	public ListAdapter getEmptyAdapter() {
		return mEmptyAdapter;
	}

	/**
	 * Redraws the rows so their selection reflects changes made to the holder outside this list.
	 */
	public void onHolderChanged() {
		mHighqualityModeAdapter.notifyDataSetChanged();
	}
	

	//////////////////////////////////////////////////////////////
	// Listner
	//////////////////////////////////////////////////////////////
	
	 public interface OnItemClickCallback {
	    /**
	     * Called after a click has updated the holder and redrawn the rows.
	     */
	    public void onItemClicked();
	 }
	 
	 private AdapterView.OnItemClickListener mHighqualityModeListOnClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Ignores positions beyond the two rows, such as a click reported while another
            // adapter is attached.
            if(mHighqualityModeAdapter.getCount() > position){
                // get the clicked item
                UiData data = mHighqualityModeAdapter.getItem(position);

                // update to ScanJobSettingDataHolder
                switch(data.menu_id) {
                case MENU_NORMAL:
                    // Normal is stored as false, high quality as true, which is the flag getView
                    // reads to mark the selected row.
                    mScanSettingDataHolder.setSelectedHighCompressionHighqualityMode(false);
                    break;
                case MENU_HIGHQUALITY:
                    mScanSettingDataHolder.setSelectedHighCompressionHighqualityMode(true);
                    break;
                default:
                    break;
                }
                
                // play click sound
                Buzzer.play(0);
                
                // Redraw at once so the radio mark moves to the clicked row.
                mHighqualityModeAdapter.notifyDataSetChanged();
            
                // The callback is optional; with none set, the click only updates the holder and
                // the rows.
                if (mOnItemClickCallback != null) {
                    mOnItemClickCallback.onItemClicked();
                }
            }
        }
	 };
	 
    public OnItemClickCallback getOnItemClickCallback() {
        return mOnItemClickCallback;
    }

    /**
     * Can be set or cleared at any time; the listener reads the field at click time.
     */
    public void setOnItemClickCallback(OnItemClickCallback onItemClickCallback) {
        this.mOnItemClickCallback = onItemClickCallback;
    }
    
    private OnItemClickCallback mOnItemClickCallback;

	/**
	 * The listener is not installed by the adapter; the caller must set it on the ListView.
	 */
	public AdapterView.OnItemClickListener getHighqualityModeListOnClickListener() {
		return mHighqualityModeListOnClickListener;
	}

}
