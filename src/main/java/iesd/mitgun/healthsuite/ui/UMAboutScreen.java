/*
 * An Android activity shows an about screen with styled labels and two buttons, one opening a
 * credits dialog and one opening a license dialog. During creation, init starts analytics, applies
 * bold and default typefaces, makes the activity the click listener for both buttons, and reads
 * the "license" asset into a string once. The license dialog's close button also goes to the same
 * onClick, which dismisses the dialog stored in licenseDialog. Analytics starts again on restart
 * and stops on stop.
 */
package iesd.mitgun.healthsuite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class UMAboutScreen extends Activity implements View.OnClickListener {
    private Typeface font = null;
    private Typeface boldFont = null;
    /**
     * Holds the asset text read in init; if reading fails it stays empty, and the license dialog
     * then shows a blank label.
     */
    private String license = "";
    /**
     * Only onLicenseClicked sets this, to the license dialog it most recently showed; onClick
     * reads it when the close button is pressed.
     */
    private Dialog licenseDialog = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // Must follow setContentView, because init looks up views in that layout, and findViewById
        // would otherwise return null and the setTypeface calls would throw.
        init();
    }

    private void init() {
        UMHealthSuiteUtility.startAnalyticsEngine(this);
        boldFont = UMHealthSuiteUtility.getBoldFont(this);
        font = UMHealthSuiteUtility.getDefaultFont(this);
        findTextView(R.id.header).setTypeface(boldFont);
        findTextView(R.id.aboutHeaderLabel2).setTypeface(boldFont);
        findTextView(R.id.versionLabel).setTypeface(font);
        findTextView(R.id.copyRightLabel).setTypeface(font);
        Button licenseButton = (Button) findViewById(R.id.licenseButton);
        licenseButton.setTypeface(font);
        licenseButton.setOnClickListener(this);
        Button creditsButton = (Button) findViewById(R.id.creditsButton);
        creditsButton.setTypeface(font);
        creditsButton.setOnClickListener(this);
        InputStream in = null;
        try {
            in = getAssets().open("license");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte buffer[] = new byte[1024];
            // Copies the asset in chunks of at most 1024 bytes until read returns -1; a 2500-byte
            // asset could arrive as 1024, 1024 and 452 bytes.
            for (;;) {
                int n = in.read(buffer);
                if (n == -1) {
                    break;
                }
                out.write(buffer, 0, n);
            }
            if (in != null) {
                in.close();
                in = null;
            }
            byte[] bytes = out.toByteArray();
            out.close();
            out = null;
            // Decodes with the platform default charset.
            license = new String(bytes);
        } catch (Throwable t) {
            // Uses the message when it has non-blank text and toString otherwise, so a throwable
            // with a null or whitespace message still logs something readable; catching Throwable
            // keeps any read failure from stopping the screen.
            String msg = (((t.getMessage() != null) && (t.getMessage().trim().length() > 0)) ? t.getMessage() : t.toString());
            Log.e("UMAboutScreen.init", msg, t);
        } finally {
            // After a successful read the stream was already closed and set to null, so this
            // closes it only when the loop ended early; errors from close are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * The cast is unchecked, so each id passed in must belong to a TextView in the current layout.
     */
    private final TextView findTextView(int id) {
        return ((TextView) findViewById(id));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        UMHealthSuiteUtility.startAnalyticsEngine(this);
    }

    protected void onStop() {
        super.onStop();
        // Pairs with the start in init or onRestart.
        UMHealthSuiteUtility.stopAnalyticsEngine(this);
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.licenseButton) {
            onLicenseClicked();
        } else if (id == R.id.creditsButton) {
            onCreditsClicked();
        } else if (id == R.id.closeButton && licenseDialog != null) {
            licenseDialog.dismiss();
        }
    }

    private void onCreditsClicked() {
        // Inflated without a parent; each click builds a new view and a new dialog, and nothing is
        // kept between clicks.
        View content = getLayoutInflater().inflate(R.layout.credits, null);
        ((TextView) content.findViewById(R.id.headerLabel)).setTypeface(boldFont);
        ((TextView) content.findViewById(R.id.creditLabel1)).setTypeface(font);
        ((TextView) content.findViewById(R.id.imageCreditsLabel)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits1)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits2)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits3)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits4)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits5)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits6)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits7)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits8)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits9)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits10)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits11)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits12)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits13)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits14)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits15)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits16)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits17)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits18)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits19)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits20)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits21)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits22)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits23)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits24)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits25)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits26)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits27)).setTypeface(font);
        ((TextView) content.findViewById(R.id.credits28)).setTypeface(font);
        // This dialog is not stored anywhere, so with no close button wired it is dismissed only
        // through cancel, which setCancelable allows.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCancelable(true);
        dialog.show();
    }

    private void onLicenseClicked() {
        View content = getLayoutInflater().inflate(R.layout.license, null);
        ((TextView) content.findViewById(R.id.licenseLabel)).setTypeface(font);
        ((TextView) content.findViewById(R.id.licenseLabel)).setText(license);
        Button closeButton = (Button) content.findViewById(R.id.closeButton);
        closeButton.setTypeface(font);
        closeButton.setOnClickListener(this);
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCancelable(true);
        // Replaces any earlier reference, so the close button dismisses the dialog from the latest
        // click.
        licenseDialog = dialog;
        dialog.show();
    }
}
