/*
 * Base class for two-step wizard screens that draws a shared header looked up in the hosting
 * activity's layout rather than in the fragment's own view. Subclasses implement the no-argument
 * showWizardHeader and can call the protected helper. The helper sets the back listener and both
 * step titles and marks the current step's icon, and dismissWizardHeader hides the header again.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;

/**
 * Wizard機能基本フラグメントクラス
 *
 */
public abstract class WizardFragment extends SmartAppFragment {

	/**
	 *
	 * Wizard Header描画処理
	 * @param listener 戻るキー押下時処理
	 * @param step1_title ステップTxt1
	 * @param step2_title ステップTxt2
	 * @param is_step1 ステップ1ならtrue
	 */
	protected void showWizardHeader(View.OnClickListener listener,
									String step1_title, String step2_title, boolean is_step1)
	{
		// Unlike dismissWizardHeader there is no null check, so the activity must contain
		// wizard_header and the fragment must be attached.
		View rootView = this.getActivity().findViewById(R.id.wizard_header);
		rootView.setVisibility(View.VISIBLE);
		// 戻るボタンの表示処理
		if (listener != null) {
			ImageView viewCancel = (ImageView) rootView.findViewById(R.id.pop_release_back);
			viewCancel.setOnClickListener(listener);
		}

		ImageView step1_icon = (ImageView)rootView.findViewById(R.id.wizard_step1_icon);
		ImageView step2_icon = (ImageView)rootView.findViewById(R.id.wizard_step2_icon);
		TextView step1_title_view = (TextView)rootView.findViewById(R.id.wizard1_title);
		TextView step2_title_view = (TextView)rootView.findViewById(R.id.wizard2_title);
		// Both titles are set either way. Only the icons differ: the current step gets the _w
		// drawable and the other step the _n one.
		if (is_step1) {
			step1_icon.setImageResource(R.drawable.icon_wizardstep_01_w);
			step1_title_view.setText(step1_title);
			step2_icon.setImageResource(R.drawable.icon_wizardstep_02_n);
			step2_title_view.setText(step2_title);
		} else {
			step1_icon.setImageResource(R.drawable.icon_wizardstep_01_n);
			step1_title_view.setText(step1_title);
			step2_icon.setImageResource(R.drawable.icon_wizardstep_02_w);
			step2_title_view.setText(step2_title);
		}
	}
	/**
	 * Wizard Header非表示処理
	 */
	protected void dismissWizardHeader() {
		View rootView = this.getActivity().findViewById(R.id.wizard_header);
		// The null check lets this be called from activities whose layout has no wizard header.
		if (rootView != null) {
			rootView.setVisibility(View.GONE);
		}
	}
	/**
	 * ヘッダーを表示する描画処理
	 */
	protected abstract void showWizardHeader();
}
