/*
 * Inflates the installation-type layout, applies typefaces to its text views, underlines the
 * add-via-IP phrase inside the explanatory message, and tints two option buttons.
 */
package app.install2;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.pelvilor.util.PelvilorUtils;

import app.mvp.ViewImpl;

import app.core.MiscHelpers;

public final class InstallTypeViewFactory extends ViewImpl {

	@Override
	public final View inflateView(final LayoutInflater inflater, final ViewGroup container) {

		View view = inflater.inflate(R.layout.fragment_na_select_installation_type, container, false);
		// The nested calls run innermost first, with style indices 2, 0, 1 and 1; the outermost
		// call, given R.id.RecorderText, yields the view that receives the underlined text.
		final TextView addViaIPAddrText = (TextView) MiscHelpers.applyTypefaceAndFind(1,
				(TextView) MiscHelpers.applyTypefaceAndFind(1,
				(TextView) MiscHelpers.applyTypefaceAndFind(0,
				(TextView) MiscHelpers.applyTypefaceAndFind(2, (TextView) view.findViewById(R.id.ca_test), view, R.id.installTypeText),
				view, R.id.RecorderText), view, R.id.noRecorderText), view, R.id.RecorderText);

		final String doesnTShowUpIPNotSupported = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.doesnt_appear_add_ip);
		final String addViaIPAddress = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.add_via_ip_address);

		final SpannableString mySpannableString = new SpannableString(doesnTShowUpIPNotSupported);
		int startPos = 0;
		int endPos = mySpannableString.length();

		// If the phrase occurs, ignoring case, only it is underlined: in "Doesn't appear? Add via
		// IP address" it starts at 16 and spans 18 characters, 16 to 34. Otherwise endPos keeps
		// the full length and the whole message is underlined from 0.
		if (doesnTShowUpIPNotSupported.toLowerCase().contains(addViaIPAddress.toLowerCase())) {
			startPos = doesnTShowUpIPNotSupported.toLowerCase().indexOf(addViaIPAddress.toLowerCase());
			endPos = addViaIPAddress.toLowerCase().length();
		}

		mySpannableString.setSpan(new UnderlineSpan(), startPos, startPos + endPos, 0);

		addViaIPAddrText.setText(mySpannableString);
		PelvilorUtils.applyThemeTint((ViewGroup) view.findViewById(R.id.noRecorderButton), 0);
		PelvilorUtils.applyThemeTint((ViewGroup) view.findViewById(R.id.onvifButton), 0);
		return view;
	}
}
