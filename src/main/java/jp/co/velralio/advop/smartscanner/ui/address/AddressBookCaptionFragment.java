/*
 * Shows address book tags as buttons spread over three pages of a view flipper, and keeps one tag
 * selected. When a tag map arrives through a UI event, createCaptions lays it out: tag 1 goes on
 * the first button of every page, and the other tags are sorted into pages by id range. updateView
 * then marks the buttons of the selected id. Every change of selection sets mSelectedTagId and
 * sends an event asking the address book to show that tag; this holds for a button click, the page
 * toggle, a reset or an incoming job setting. The map can arrive before or after the view exists,
 * so both onCreateView and the event handlers build the captions, each only when the other half is
 * ready.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanConfigurationDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanService;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Tag;

public class AddressBookCaptionFragment extends SmartAppFragment {

    /**
     * Tag ids below 12 belong to the first page, and ids from 12 up to 21 belong to the second.
     * Ids of 22 and above go to the third page, so id 15, for example, lands on page 1.
     */
    static final int TAG1_END_INDEX = 12;
    static final int TAG2_END_INDEX = 22;

    /**
     * Pairs one caption button with the tag it shows. Tag 1 gets three of these, one per page, so
     * lookups by button go through mData rather than by tag.
     */
    private static class TagUiData{
        public Button  view_obj;
        public Tag tag;

        public TagUiData(Button v, Tag t){
            view_obj = v;
            tag = t;
        }
    }

    private static final String TAG = "SS:AD:BC";

    private static final String TITLE1 = "title1";
    private static final String TITLE2 = "title2";
    private static final String TITLE3 = "title3";

    /**
     * Fragment tag from the arguments, sent as FRAGMENT_TAG in every address book request.
     */
    String mTarget;

    /**
     * Tags by id, set from incoming events and null until the first one arrives; while it is null,
     * createCaptions lays nothing out.
     */
    Map<Integer, Tag> mTagMap;
    /**
     * Id of the highlighted tag; 1 is the default restored by reset, toggle and address updates.
     */
    int mSelectedTagId = 1;

    View mToggleButton;

    ViewGroup mCaption1;
    ViewGroup mCaption2;
    ViewGroup mCaption3;

    ViewFlipper mFlipper;
    Animation mToggleAnim;

    /**
     * Every button that currently shows a tag. It is rebuilt on each createCaptions and emptied
     * when the view is destroyed, and both click handling and updateView walk it.
     */
    List<TagUiData> mData = new ArrayList<TagUiData>();

    /**
     * Stores the given tag in the arguments so onCreate can read it back into mTarget, including
     * after a re-creation.
     */
    public static Fragment newInstance(String tag) {
        Fragment fragment = new AddressBookCaptionFragment();

        Bundle args = new Bundle();
        args.putString("FRAGMENT_TAG", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mTarget = args.getString("FRAGMENT_TAG");
        }
        // The caption map must be supplied again by an event before any buttons are laid out.
        mTagMap = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smartscan_addressbook_caption, container, false);

        mToggleButton = view.findViewById(R.id.btn_switch_caption);
        mToggleButton.setOnClickListener(mOnClickToggle);

        mFlipper = (ViewFlipper) view.findViewById(R.id.flipper_caption);
        // The first two pages use the ten-button layout and the third uses the five-button one;
        // each layout's buttons get the caption click listener inside createCaptionView.
        View caption1 = createCaptionView(inflater, R.layout.view_address_caption10);
        mCaption1 = (ViewGroup) caption1.findViewById(R.id.container_captions);
        // Pages are added at indexes 0, 1 and 2, matching the page numbers used by setDefTagId,
        // the page checks and the flip logic.
        mFlipper.addView(caption1, 0);
        View caption2 = createCaptionView(inflater, R.layout.view_address_caption10);
        mCaption2 = (ViewGroup) caption2.findViewById(R.id.container_captions);
        mFlipper.addView(caption2, 1);
        View caption3 = createCaptionView(inflater, R.layout.view_address_caption5);
        mCaption3 = (ViewGroup) caption3.findViewById(R.id.container_captions);
        mFlipper.addView(caption3, 2);

        // The in-animation is kept in a field because caption clicks check it to tell whether a
        // flip is still running.
        mToggleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_vertical_open_enter);
        mFlipper.setInAnimation(mToggleAnim);
        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_vertical_open_exit));

        // If the tag map arrived before this view existed, the event handler could not build the
        // buttons, so it is done here.
        if (mTagMap != null) {
            createCaptions();
            updateView();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // mData is cleared here, so no buttons of the destroyed view stay linked.
        mData.clear();
        // Removes the old button's reference to the toggle listener, which belongs to this
        // fragment.
        mToggleButton.setOnClickListener(null);
        mToggleButton = null;

        mCaption1 = null;
        mCaption2 = null;
        mCaption3 = null;

        mToggleAnim = null;
    }

    View createCaptionView(LayoutInflater inflater, int layoutId) {
        // Inflated without a parent; the caller adds the result to the flipper itself.
        View view = inflater.inflate(layoutId, null, false);
        ViewGroup container = (ViewGroup) view.findViewById(R.id.container_captions);
        // Every child of the container is treated as a caption button, and createCaptions later
        // casts them to Button.
        for (int i = 0, s = container.getChildCount(); i < s; i++) {
            View target = container.getChildAt(i);
            target.setOnClickListener(mOnClickCaption);
        }
        return view;
    }

    /**
     * Lays tags onto buttons in the map's key order. Tag 1 goes to button 0 of each page, and
     * every other tag takes the next free button of its page, starting from button 1. With tags 2,
     * 5 and 14, the first page gets 2 on button 1 and 5 on button 2, and the second page gets 14
     * on button 1. Buttons that receive no tag keep whatever text they had.
     */
    void createCaptions() {
        mData.clear();

        // Each offset starts at 1 because button 0 of every page is reserved for tag 1.
        int tagset1_offset = 1;
        int tagset2_offset = 1;
        int tagset3_offset = 1;

        if (mTagMap != null) {
            for (Integer key : mTagMap.keySet()) {

                Tag tag = mTagMap.get(key);
                Button target = null;
                int tagId;

                // A tag with no id is treated as id 0 and so falls into the first page's range.
                Integer id = tag.getTagId();

                if (id != null) {
                    tagId = id.intValue();
                } else {
                    tagId = 0;
                }

                if (tagId == 1) {
                    // The first button of every caption page shows the shared "frequent" tag

                    Button target1 = (Button) mCaption1.getChildAt(0);
                    Button target2 = (Button) mCaption2.getChildAt(0);
                    Button target3 = (Button) mCaption3.getChildAt(0);

                    target1.setText(R.string.txid_scan_b_dest_addr_tag_freq);
                    target2.setText(R.string.txid_scan_b_dest_addr_tag_freq);
                    target3.setText(R.string.txid_scan_b_dest_addr_tag_freq);

                    mData.add(new TagUiData(target1, tag));
                    mData.add(new TagUiData(target2, tag));
                    mData.add(new TagUiData(target3, tag));

                    continue;

                } else if (tagId < TAG1_END_INDEX) {
                    // getChildAt returns null once a page's buttons run out, and the null check
                    // below then skips the tag.
                    target = (Button) mCaption1.getChildAt(tagset1_offset++);
                } else if (TAG1_END_INDEX <= tagId && tagId < TAG2_END_INDEX) {
                    target = (Button) mCaption2.getChildAt(tagset2_offset++);
                } else if (TAG2_END_INDEX <= tagId) {
                    target = (Button) mCaption3.getChildAt(tagset3_offset++);
                }

                if (target != null) {

                    target.setText(tag.getKeyDisplay());
                    LayoutUtil.changeRtlLayout(target);

                    mData.add(new TagUiData(target, tag));
                }
            }
        }
    }

    /**
     * Only buttons whose selected state differs are changed, so repeated calls leave matching
     * buttons untouched. For tag 1, all three page buttons get the same state.
     */
    void updateView() {
        for (TagUiData data : mData) {
            // A tag with a null id in mData never matches the selected id.
            boolean selected = Integer.valueOf(mSelectedTagId).equals(data.tag.getTagId());
            if (selected && !data.view_obj.isSelected()) {
                data.view_obj.setSelected(true);
            } else if (!selected && data.view_obj.isSelected()) {
                data.view_obj.setSelected(false);
            }
        }
    }

    /**
     * Asks the UI manager to show the address book for tagId on behalf of mTarget.
     * ADDRESSBOOK_INIT is always sent as true, while INIT_TAG is added only when initTag is set.
     */
    void getAddressBook(int tagId, boolean initTag) {
        ParamSet param = new ParamSet();
        param.putString("FRAGMENT_TAG", mTarget);
        param.putInt("ADDRESSBOOK_TAG", tagId);
        param.putBoolean("ADDRESSBOOK_INIT", true);
        if (initTag) {
            param.putBoolean("INIT_TAG", initTag);
        }

        getUIManager().sendUIEvent(new UIEvent(null,
                ScanUIEventId.UIEVENT_SHOW_ADDRESSBOOK, param));
    }

    /**
     * Turns the flipper to the page named by the configured switch title: title1 to page 0, title2
     * to page 1, title3 to page 2. Any other title, or a missing holder, leaves the page as it is,
     * and the selected tag is not touched here.
     */
    void setDefTagId(){

        SmartScanService app = (SmartScanService) getUIManager().getAppService();
        ScanConfigurationDataHolder ch = app.getConfigurationDataHolder();
        if (ch != null){
            if (TITLE1.equals(ch.getSwitchTitle())){
                if (mFlipper.getDisplayedChild() != 0)
                    mFlipper.setDisplayedChild(0);
            }else if (TITLE2.equals(ch.getSwitchTitle())){
                if (mFlipper.getDisplayedChild() != 1)
                    mFlipper.setDisplayedChild(1);
            }else if (TITLE3.equals(ch.getSwitchTitle())){
                if (mFlipper.getDisplayedChild() != 2)
                    mFlipper.setDisplayedChild(2);
            }
        }
    }
    /**
     * Run by both reset events: moves to the configured page, selects tag 1 and requests the
     * address book with INIT_TAG set.
     */
    void initTag(){
        setDefTagId();
        mSelectedTagId = 1;
        updateView();
        getAddressBook(mSelectedTagId, true);
    }
    /**
     * Returns true when the entry's id equals, by equals, the id of any entry in the tag's
     * priority list; an empty list gives false.
     */
    boolean searchTagEntry(Tag mTag, Entry e){
        String id = e.getEntryId();

        Tag.TagsEntryList mTagsList = mTag.getTagsEntryList();
        List<Tag.TagsEntryList.EntryPriority> mEntryPriorityList = mTagsList.getAllTagPriority();
        for (Tag.TagsEntryList.EntryPriority p : mEntryPriorityList) {
            if (p.getEntryId().equals(id)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Like initTag, but keeps the current page and sends the request without INIT_TAG.
     */
    void setTag(int tag){
        mSelectedTagId = tag;
        updateView();
        getAddressBook(mSelectedTagId, false);
    }

    /**
     * Each press moves to the next page, wrapping from the third back to the first, and falls back
     * to tag 1, the only tag shown on every page.
     */
    View.OnClickListener mOnClickToggle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Buzzer.play(0);

            mFlipper.showNext();
            // When tag 1 is already selected, no new request is sent.
            if (mSelectedTagId != 1) {
                mSelectedTagId = 1;
                updateView();
                getAddressBook(mSelectedTagId, false);
            }
        }
    };

    /**
     * Turns a caption click into a selection by finding the clicked button in mData and taking its
     * tag's id.
     */
    View.OnClickListener mOnClickCaption = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignore clicks while the page switch animation is running
            if (mToggleAnim.hasStarted() != mToggleAnim.hasEnded())
                return;

            // Ignores buttons on pages that are not currently on screen.
            if (!((View) v.getParent()).isShown())
                return;

            // A click on the tag already selected sends no request.
            if (v.isSelected()) {
                return;
            }

            Buzzer.play(0);

            // A button with no entry in mData, such as one that got no tag, does nothing; a tag
            // with a null id is matched but not selected.
            for (TagUiData data : mData) {
                if (data.view_obj == v) {
                    Integer id = data.tag.getTagId();
                    if (id != null) {
                        mSelectedTagId = id.intValue();
                        updateView();
                        getAddressBook(mSelectedTagId, false);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Filled in an instance initializer with one receiver for each event returned by getActions;
     * getActionReceiver looks receivers up here.
     */
    final Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(ScanUIEventId.class) {
        {
            put(ScanUIEventId.UIEVENT_SET_ADDRESSBOOK_CAPTION, new UIEventReceiver() {
                @SuppressWarnings("unchecked")
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet param = event.getParam();
                    String ftag = param.getString("FRAGMENT_TAG", null);
                    // Only the fragment whose tag matches the event's FRAGMENT_TAG handles it.
                    if (getTag().equals(ftag)) {
                        // Once a map is set, later calls are ignored until UIEVENT_UPDATE_ADDRESS
                        // clears it.
                        if (mTagMap != null)
                            return;

                        setDefTagId();
                        mTagMap = (Map<Integer, Tag>) param.get("ADDRESSBOOK_TAGLIST");
                        // Without a view the map is only stored, and onCreateView lays it out
                        // later.
                        if (getView() != null) {
                            createCaptions();
                            updateView();
                        }
                    }
                }
            });

            // Drops the map so the next UIEVENT_SET_ADDRESSBOOK_CAPTION is accepted, and asks
            // again for tag 1 with INIT_TAG set.
            put(ScanUIEventId.UIEVENT_UPDATE_ADDRESS, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    mSelectedTagId = 1;
                    mTagMap = null;
                    getAddressBook(mSelectedTagId, true);
                }
            });
            // Unlike the caption event, this replaces the map every time the event carries tagMap,
            // whatever the fragment tag and whether or not a map is already set.
            put(ScanUIEventId.UIEVENT_UPDATE_ADDRESSBOOK, new UIEventReceiver() {
                @SuppressWarnings("unchecked")
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet param = event.getParam();
                    if (param.containsKey("tagMap")) {
                        mTagMap = (Map<Integer, Tag>) param.get("tagMap");
                        if (getView() != null) {
                            createCaptions();
                            updateView();
                        }
                    }
                }
            });
            // Both reset events run the same initTag.
            put(ScanUIEventId.UIEVENT_CLICK_RESETBUTTON, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    initTag();
                }
            });
            put(ScanUIEventId.UIEVENT_INIT_ADDRESS_TAG, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    initTag();
                }
            });
            // Restores the label of button 0 on each page. Then, when entries are given, it
            // selects a tag that contains the first entry.
            put(ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {

                    if (mCaption1 != null && mCaption2 != null && mCaption3 != null){
                        Button target1 = (Button) mCaption1.getChildAt(0);
                        Button target2 = (Button) mCaption2.getChildAt(0);
                        Button target3 = (Button) mCaption3.getChildAt(0);

                        target1.setText(R.string.txid_scan_b_dest_addr_tag_freq);
                        target2.setText(R.string.txid_scan_b_dest_addr_tag_freq);
                        target3.setText(R.string.txid_scan_b_dest_addr_tag_freq);
                    }

                    // The search runs in this order: the selected tag, then tag 1, then the ids of
                    // the current page, then every tag in the map. For example, on page 0 with the
                    // entry found only in tag 14, the first three steps fail, and the last one
                    // flips once to page 1 and selects 14.
                    if (event.getParam() != null && event.getParam().containsKey("ADDRESSBOOK_ENTRIES")){
                        jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry[] entries = (jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry[])event.getParam().get("ADDRESSBOOK_ENTRIES");
                        if (mTagMap != null && entries != null && entries.length != 0){
                            // If the selected tag already holds the entry, nothing changes.
                            Tag mTag = mTagMap.get(mSelectedTagId);
                            if (mTag != null && searchTagEntry(mTag, entries[0])){
                                return;
                            }

                            // Tag 1 is on every page, so it is selected without flipping.
                            mTag = mTagMap.get(1);
                            if (mTag != null && searchTagEntry(mTag, entries[0])){
                                setTag(1);
                                return;
                            }

                            // Look for a matching tag on the currently shown caption page first
                            int curFlipper = mFlipper.getDisplayedChild();
                            switch (curFlipper){
                                case 0:
                                    for (int i = 1; i < TAG1_END_INDEX; i++){
                                        mTag = mTagMap.get(i);
                                        if (mTag != null && searchTagEntry(mTag, entries[0])){
                                            Integer mInteger = mTag.getTagId();
                                            if (mInteger != null){
                                                setTag(mInteger.intValue());
                                                return;
                                            }
                                        }

                                    }
                                    break;
                                case 1:
                                    for (int i = TAG1_END_INDEX; i < TAG2_END_INDEX; i++){
                                        mTag = mTagMap.get(i);
                                        if (mTag != null && searchTagEntry(mTag, entries[0])){
                                            Integer mInteger = mTag.getTagId();
                                            if (mInteger != null){
                                                setTag(mInteger.intValue());
                                                return;
                                            }
                                        }

                                    }
                                    break;
                                case 2:
                                    // This loop runs up to an id equal to the map's size, so with
                                    // 30 tags it checks ids 22 to 30.
                                    for (int i = TAG2_END_INDEX; i < mTagMap.size() + 1; i++){
                                        mTag = mTagMap.get(i);
                                        if (mTag != null && searchTagEntry(mTag, entries[0])){
                                            Integer mInteger = mTag.getTagId();
                                            if (mInteger != null){
                                                setTag(mInteger.intValue());
                                                return;
                                            }
                                        }

                                    }
                                    break;
                            }
                            // Otherwise flip forward to the page that holds the matching tag
                            for (Integer key : mTagMap.keySet()) {
                                // The map is walked in its key order, and the first tag holding
                                // the entry wins.
                                mTag = mTagMap.get(key);
                                if (searchTagEntry(mTag, entries[0])){
                                    Integer mInteger = mTag.getTagId();
                                    if (mInteger != null)
                                    {
                                        int newId = mInteger.intValue();
                                        // The flipper only moves forward and wraps, so the target
                                        // page is one or two showNext calls away. From page 1, id
                                        // 25 needs one call, while id 5 needs two, going through
                                        // page 2 and back to page 0.
                                        switch (curFlipper){
                                            case 0:
                                                if (TAG1_END_INDEX <= newId && newId < TAG2_END_INDEX){
                                                    mFlipper.showNext();
                                                }else{
                                                    mFlipper.showNext();
                                                    mFlipper.showNext();
                                                }
                                                break;
                                            case 1:
                                                if (TAG2_END_INDEX <= newId){
                                                    mFlipper.showNext();
                                                }else{
                                                    mFlipper.showNext();
                                                    mFlipper.showNext();
                                                }
                                                break;
                                            case 2:
                                                if (newId < TAG1_END_INDEX){
                                                    mFlipper.showNext();
                                                }else{
                                                    mFlipper.showNext();
                                                    mFlipper.showNext();
                                                }
                                                break;
                                        }

                                        // setTag highlights the tag and requests its address book.
                                        setTag(newId);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * The six events this fragment lists, each with a receiver in mScanUIEventMap.
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[]{
                ScanUIEventId.UIEVENT_SET_ADDRESSBOOK_CAPTION,
                ScanUIEventId.UIEVENT_UPDATE_ADDRESS,
                ScanUIEventId.UIEVENT_UPDATE_ADDRESSBOOK,
                ScanUIEventId.UIEVENT_CLICK_RESETBUTTON,
                ScanUIEventId.UIEVENT_INIT_ADDRESS_TAG,
                ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
        };
    }

    /**
     * Returns the receiver stored for the action, or null for an action not in the map.
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        UIEventReceiver strategy = mScanUIEventMap.get(action);
        if (strategy == null)
            strategy = null;
        return strategy;
    }
}
