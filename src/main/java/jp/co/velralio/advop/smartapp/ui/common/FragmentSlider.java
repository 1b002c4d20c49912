/*
 * Keeps a ViewFlipper and a FragmentManager in step, so that stacked screens are flipper children.
 * Each added fragment is placed in the flipper with the tag "CHILD:" plus its index and a
 * back-stack entry, and the flipper then advances to it. Removal pops the back stack, removes
 * tagged fragments from the top down, and steps the flipper back once for each fragment removed
 * above index 0. Before each step, setAnimation picks the flipper's in and out animation pair.
 * Seven of the animations report to this listener: their start blocks touch through UIManager, and
 * their end restores it and sends UIEVENT_EXIT_SLIDER_ANIMATION.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventId.FragmentAnimation;
import jp.co.velralio.advop.smartapp.ui.UIManager;

public class FragmentSlider implements AnimationListener {
    /**
     * The tag index is the child count at the time of adding. The first fragment gets "CHILD:0"
     * and the second "CHILD:1", matching their positions in the flipper.
     */
    private static final String FRAGMENT_CHILD = "CHILD:";
    private final ViewFlipper mFlipper;
    private final FragmentManager mFragmentManager;
    private final UIManager mUIManager;
    /**
     * Each animation is loaded once and reused for every flip. The non-animation pair uses two
     * separate instances, and only the one used as the in-animation carries the listener.
     */
    private final Animation mAnimaNonTarget, mAnimaNon, mAnimaSlideInPrev, mAnimaSlideInTarget, mAnimaSlideOutNext, mAnimaSlideOutTarget, mAnimaPopupOpenTarget, mAnimaPopupCloseTarget, mAnimaLeftInZero, mAnimaRightOutZero;

    public FragmentSlider(UIManager uiManager, FragmentManager fragmentManager, ViewFlipper flipper) {
        mUIManager = uiManager;
        mFragmentManager = fragmentManager;
        mFlipper = flipper;
        mAnimaNonTarget = AnimationUtils.loadAnimation(mFlipper.getContext(), R.anim.no_animation);  
        mAnimaNon = AnimationUtils.loadAnimation(mFlipper.getContext(), R.anim.no_animation);  
        mAnimaSlideInTarget = AnimationUtils.loadAnimation(mFlipper.getContext(), R.anim.animation_slide_rightin);  
        mAnimaSlideInPrev = AnimationUtils.loadAnimation(mFlipper.getContext(), R.anim.animation_slide_leftout);    
        mAnimaSlideOutTarget = AnimationUtils.loadAnimation(mFlipper.getContext(), R.anim.animation_slide_rightout);  
        mAnimaSlideOutNext = AnimationUtils.loadAnimation(mFlipper.getContext(), R.anim.animation_slide_leftin);    
        mAnimaPopupOpenTarget = AnimationUtils.loadAnimation(mFlipper.getContext(), R.anim.animation_popup_fadein);
        mAnimaPopupCloseTarget = AnimationUtils.loadAnimation(mFlipper.getContext(), R.anim.animation_popup_fadeout);
        mAnimaLeftInZero = AnimationUtils.loadAnimation(mFlipper.getContext(), R.anim.animation_slide_leftin0);    
        mAnimaRightOutZero = AnimationUtils.loadAnimation(mFlipper.getContext(), R.anim.animation_slide_rightout0);  
        // For every type except ANIMATION_RESET, exactly one animation of the pair carries this
        // listener, so touch blocking and the exit event happen once per flip. The reset pair has
        // the listener on both animations.
        mAnimaNonTarget.setAnimationListener(this);    
        mAnimaSlideInTarget.setAnimationListener(this);    
        mAnimaSlideOutTarget.setAnimationListener(this);    
        mAnimaPopupOpenTarget.setAnimationListener(this);  
        mAnimaPopupCloseTarget.setAnimationListener(this);  
        mAnimaLeftInZero.setAnimationListener(this);  
        mAnimaRightOutZero.setAnimationListener(this);  
    }

    public FragmentManager getFragmentSliderManager() {
        return mFragmentManager;
    }

    /**
     * Returns the new child count. With an empty flipper the fragment is tagged "CHILD:0", the
     * count becomes 1 and there is no flip. The next fragment is tagged "CHILD:1", the count
     * becomes 2 and showNext animates to it.
     */
    public int addFragment(Fragment target, FragmentAnimation type) {
        mFragmentManager.beginTransaction()
            .add(mFlipper.getId(), target, FRAGMENT_CHILD + mFlipper.getChildCount())
            .addToBackStack(null)
            .commit();
        // Runs the add now, so the fragment's view is already in the flipper when getChildCount is
        // read below.
        mFragmentManager.executePendingTransactions();
        if(mFlipper.getChildCount() > 1){
        	setAnimation(type);
        	mFlipper.showNext();
        }
        return mFlipper.getChildCount();
    }
    public int removeFragment(Fragment target, FragmentAnimation type) {
    	// A target held by a different manager changes nothing, but pending transactions still run
    	// and the current count is returned.
    	if(target.getFragmentManager() == mFragmentManager){
    	    FragmentTransaction ft = mFragmentManager.beginTransaction();
            setAnimation(type);
            mFragmentManager.popBackStack();
    		// The loop removes every tagged fragment from the top index down to the target's
    		// position. With three children and the target at index 1, it removes "CHILD:2" and
    		// "CHILD:1" and calls showPrevious twice.
    		int pos = mFlipper.indexOfChild(target.getView());
        	for(int i = mFlipper.getChildCount() - 1; i >= pos; i--){
        		Fragment fragment = mFragmentManager.findFragmentByTag(FRAGMENT_CHILD + i);
        		if(fragment != null){
        			ft.remove(fragment);
        			if(i > 0){
        				mFlipper.showPrevious();
        			}
        		}
        	}
    	    ft.commit();
    	}
	   // Running pending work here makes the returned count reflect the pop and the removals.
	   mFragmentManager.executePendingTransactions();
    	return mFlipper.getChildCount();
    }
    
    public void removeAllFragment(FragmentAnimation type) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        setAnimation(type);
        // Pops every back-stack entry, then removes all tagged fragments, starting one index above
        // the highest child. An index with no fragment is skipped.
        mFragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        for(int i = mFlipper.getChildCount() ; i >= 0; i--){
        	Fragment fragment = mFragmentManager.findFragmentByTag(FRAGMENT_CHILD + i);
        	if(fragment != null){
        		ft.remove(fragment);
        		if(i > 0){
        			mFlipper.showPrevious();
        		}
        	}
        }
        // Commit throws IllegalStateException if the manager has already saved its state. The
        // exception is caught and printed, so the caller carries on.
        try{
        	ft.commit();
        	mFragmentManager.executePendingTransactions();
        }
        catch(IllegalStateException e){
        	e.printStackTrace();
        }
    }

	private void setAnimation(FragmentAnimation type) {
    	// A null type is treated as no animation.
    	if(type == null){
    		type = FragmentAnimation.ANIMATION_NON;
    	}
    	switch (type) {
		case ANIMATION_NON:
            mFlipper.setInAnimation(mAnimaNonTarget);    
            mFlipper.setOutAnimation(mAnimaNon); 
			break;
		case ANIMATION_SLIDE_IN:
            mFlipper.setInAnimation(mAnimaSlideInTarget);    
            mFlipper.setOutAnimation(mAnimaSlideInPrev); 
			break;
		case ANIMATION_SLIDE_OUT:
            mFlipper.setInAnimation(mAnimaSlideOutNext);   
            mFlipper.setOutAnimation(mAnimaSlideOutTarget); 
			break;
		case ANIMATION_POPUP_OPEN:
            mFlipper.setInAnimation(mAnimaPopupOpenTarget); 
            mFlipper.setOutAnimation(mAnimaNon); 
			break;
		case ANIMATION_POPUP_CLOSE:
            mFlipper.setInAnimation(mAnimaNon); 
            mFlipper.setOutAnimation(mAnimaPopupCloseTarget); 
			break;
		// Both animations of the reset pair carry the listener, so the end handler runs twice for
		// one reset flip.
		case ANIMATION_RESET:
            mFlipper.setInAnimation(mAnimaLeftInZero);   
            mFlipper.setOutAnimation(mAnimaRightOutZero); 
			break;
		default:
			break;
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Touch is enabled again and the exit event is sent each time a listened animation ends.
		// Without a UIManager nothing happens.
		if(mUIManager != null){
			Log.d("FragmentSlider","setTouchable:true");
			mUIManager.setTouchable(true);
            mUIManager.sendUIEvent(new UIEvent(null,UIEventId.UIEVENT_EXIT_SLIDER_ANIMATION, new ParamSet()));
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Touch is blocked while a flip is running, so input cannot start another transition
		// midway.
		if(mUIManager != null){
			Log.d("FragmentSlider","setTouchable:false");
			mUIManager.setTouchable(false);
		}
	}
	
	public int getSliderCount(){
		return mFlipper.getChildCount();
	}
}
