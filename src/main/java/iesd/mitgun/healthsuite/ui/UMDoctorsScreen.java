/*
 * Shows the doctor records of the current profile in a list and lets the user add, edit and delete
 * them. Creation runs through init into fillDoctorsList, which loads the records from
 * UMDoctorRepository and installs either a blank placeholder adapter or a UMDoctorAdapter. The
 * add, save, edit and delete buttons all route to this activity's onClick, which dispatches on the
 * view id. State travels in view tags: row buttons carry their UMDoctor, the save button carries
 * its Dialog, the notes field carries the "add" or "edit" mode, and the name field carries the
 * original doctor while editing. After each successful repository write the list is rebuilt.
 */
package iesd.mitgun.healthsuite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMDoctor;
import iesd.mitgun.healthsuite.repo.UMDoctorRepository;
import iesd.mitgun.healthsuite.ui.support.UMBlankAdapter;
import iesd.mitgun.healthsuite.ui.support.UMStringAdapter;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.util.Arrays;
import java.util.List;

/**
 * The Doctors screen
 *
 */
public class UMDoctorsScreen extends Activity implements View.OnClickListener {
    /**
     * Bold font
     */
    private Typeface boldFont = null;

    /**
     * Default font
     */
    private Typeface font = null;

    /**
     * List View object
     */
    private ListView listView = null;

    /**
     * Calls super onCreate and initializes the screen content view
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.doctors);

        // init runs after setContentView because every findViewById in it needs the doctors layout
        // to be inflated already.
        this.init();
    }

    /**
     * Init the screen
     */
    private void init() {
        // Start analytics engine
        UMHealthSuiteUtility.startAnalyticsEngine(this);

        // Both fonts must be loaded before fillDoctorsList runs at the end of init, because the
        // row adapter and both dialog builders read these fields.
        this.boldFont = UMHealthSuiteUtility.getBoldFont(this);
        this.font = UMHealthSuiteUtility.getDefaultFont(this);

        findTextView(R.id.doctorsHeaderLabel).setTypeface(this.boldFont);
        findTextView(R.id.doctorsLabel).setTypeface(this.font);

        Button addButton = (Button) findViewById(R.id.addButton);

        addButton.setTypeface(this.font);
        // The activity is the listener, so this tap reaches onClick and takes the R.id.addButton
        // branch.
        addButton.setOnClickListener(this);

        this.fillDoctorsList();
    }

    /**
     * init runs only from onCreate, so this restarts the analytics engine after onStop has stopped
     * it and the screen comes back.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        UMHealthSuiteUtility.startAnalyticsEngine(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        // Stops the analytics engine started in init or onRestart.
        super.onStop();

        // Stop analytics engine
        UMHealthSuiteUtility.stopAnalyticsEngine(this);
    }

    /**
     * Fill the List View with the doctor records for the current profile
     */
    private void fillDoctorsList() {
        // fillDoctorsList is called again after every add, edit and delete, so each call looks the
        // view up again and replaces its adapter.
        this.listView = (ListView) findViewById(R.id.listView);

        try {
            // Anything thrown while loading or building the adapter, including a
            // NullPointerException if the array is null, lands in the catch below.
            UMDoctor[] doctors = UMDoctorRepository
                    .getDoctorsForCurrentProfile(this);

            // An empty result shows a single placeholder message with no divider, and a non-empty
            // one shows the doctors with one-pixel dividers.
            if (doctors.length == 0) {
                UMBlankAdapter adapter = new UMBlankAdapter(
                        this,
                        "You don't seem to have added any doctors as yet. Tap on the + button above to add a doctor record");

                this.listView.setDividerHeight(0);
                this.listView.setAdapter(adapter);
            } else {
                // A new adapter is built on every refill instead of updating the old one, so its
                // view type count always matches the current list size.
                List<UMDoctor> doctorList = Arrays.asList(doctors);
                UMDoctorAdapter adapter = new UMDoctorAdapter(doctorList);

                this.listView.setDividerHeight(1);
                this.listView.setAdapter(adapter);
            }
        } catch (Throwable t) {
            String message = null;

            // A non-blank message is shown as is; otherwise toString is used, so a
            // NullPointerException with no message shows its class name,
            // "java.lang.NullPointerException".
            if (t.getMessage() != null && t.getMessage().trim().length() > 0) {
                message = t.getMessage();
            } else {
                message = t.toString();
            }

            UMHealthSuiteUtility.showError(message, this);
            Log.e("UMDoctorsScreen.fillDoctorsList", message, t);
        }
    }

    /**
     * Get the TextView with the passed id
     * 
     * @param id
     * @return
     */
    private final TextView findTextView(int id) {
        // Returns null if the id is not in the current layout, and throws ClassCastException if
        // the view is not a TextView.
        return ((TextView) findViewById(id));
    }

    /**
     * Implementation of {@link View.OnClickListener#onClick(View)} - handles
     * the add, save, edit and delete buttons
     */
    @Override
    public void onClick(View view) {
        // Both dialogs' save buttons share R.id.saveButton, so one branch serves add and edit
        // alike; ids that match no branch are ignored.
        int id = view.getId();

        if (id == R.id.addButton) {
            this.showMasterDialogForAdd();
        } else if (id == R.id.saveButton) {
            this.onSaveClicked((Button) view);
        } else if (id == R.id.editButton) {
            // getView tags each edit and delete button with the UMDoctor of its row.
            UMDoctor doctor = (UMDoctor) view.getTag();

            this.onEditClicked(doctor);
        } else if (id == R.id.deleteButton) {
            final UMDoctor doctor = (UMDoctor) view.getTag();

            this.onDeleteClicked(doctor);
        }
    }

    /**
     * Called when the Delete button is clicked
     * 
     * @param doctor
     */
    private void onDeleteClicked(final UMDoctor doctor) {
        // The dialog is dismissed first, then the record is deleted and the list is refilled. On
        // failure the error is shown and the list is left as it was.
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                try {
                    UMDoctorRepository.deleteDoctor(doctor,
                            UMDoctorsScreen.this);

                    Toast.makeText(UMDoctorsScreen.this,
                            "Doctor record deleted successfully",
                            Toast.LENGTH_LONG).show();

                    fillDoctorsList();
                } catch (Throwable t) {
                    String message = null;

                    if (t.getMessage() != null
                            && t.getMessage().trim().length() > 0) {
                        message = t.getMessage();
                    } else {
                        message = t.toString();
                    }

                    UMHealthSuiteUtility.showError(message,
                            UMDoctorsScreen.this);
                    Log.e("UMDoctorsScreen.onDeleteClicked", message, t);
                }
            }
        };
        // Declining only closes the confirmation, and nothing is deleted.
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        // The record is deleted only from yesListener, after the user confirms.
        UMHealthSuiteUtility
                .confirm(
                        "Are you sure you want to delete the selected doctor record?",
                        "Confirm", this, yesListener, noListener);
    }

    /**
     * Called when the "Edit" button of the adapter is clicked
     * 
     * @param doctor
     */
    private void onEditClicked(UMDoctor doctor) {
        // A fresh doctors_master view is inflated on every edit. It is the same layout the add
        // dialog uses, and the two differ only in the header text, the prefilled values and the
        // tags.
        LayoutInflater inflater = this.getLayoutInflater();
        // Inflating with a null root drops the layout's root parameters, so the dialog's onCreate
        // sets full-screen window sizes itself.
        final View view = inflater.inflate(R.layout.doctors_master, null);

        ((TextView) view.findViewById(R.id.headerLabel))
                .setTypeface(this.boldFont);
        ((TextView) view.findViewById(R.id.doctorNameLabel))
                .setTypeface(this.font);
        ((TextView) view.findViewById(R.id.doctorTypeLabel))
                .setTypeface(this.font);
        ((TextView) view.findViewById(R.id.doctorSpecialityLabel))
                .setTypeface(this.font);
        ((TextView) view.findViewById(R.id.hospitalOrClinicLabel))
                .setTypeface(this.font);
        ((TextView) view.findViewById(R.id.address1Label))
                .setTypeface(this.font);
        ((TextView) view.findViewById(R.id.address2Label))
                .setTypeface(this.font);
        ((TextView) view.findViewById(R.id.address3Label))
                .setTypeface(this.font);
        ((TextView) view.findViewById(R.id.phoneLabel)).setTypeface(this.font);
        ((TextView) view.findViewById(R.id.faxLabel)).setTypeface(this.font);
        ((TextView) view.findViewById(R.id.emailLabel)).setTypeface(this.font);
        ((TextView) view.findViewById(R.id.notesLabel)).setTypeface(this.font);

        ((TextView) view.findViewById(R.id.headerLabel))
                .setText("Edit Doctor/Surgeon");

        CheckBox primaryDoctorBox = (CheckBox) view
                .findViewById(R.id.primaryDoctorBox);

        primaryDoctorBox.setTypeface(this.font);
        // The checkbox starts out mirroring the stored primary flag.
        primaryDoctorBox.setChecked(doctor.isPrimaryDoctor());

        Spinner doctorTypeField = (Spinner) view
                .findViewById(R.id.doctorTypeField);
        // These strings match the add dialog's choices, and the matching loop below compares the
        // stored type against them.
        String[] doctorTypes = { "Doctor", "Surgeon" };
        List<String> doctorTypesList = Arrays.asList(doctorTypes);
        UMStringAdapter doctorTypeAdapter = new UMStringAdapter(doctorTypesList,
                this);

        doctorTypeField.setAdapter(doctorTypeAdapter);

        Button saveButton = (Button) view.findViewById(R.id.saveButton);

        saveButton.setTypeface(this.font);
        // Save taps reach onClick, which hands the button to onSaveClicked.
        saveButton.setOnClickListener(this);

        EditText notesField = (EditText) view.findViewById(R.id.notesField);

        // onSaveClicked reads this tag to choose editDoctor over onAddDoctor.
        notesField.setTag("edit");
        notesField.setText(doctor.getNotes());

        EditText doctorNameField = (EditText) view
                .findViewById(R.id.doctorNameField);

        doctorNameField.setText(doctor.getDoctorName());
        // The original record rides on the name field so that editDoctor can copy its id and
        // created date.
        doctorNameField.setTag(doctor);

        String doctorType = doctor.getDoctorType();
        // The stored type is matched after trimming and ignoring case. For example, "surgeon "
        // matches "Surgeon" at position 1, so setSelection(1) is called. If nothing matches, the
        // spinner keeps its existing selection. getDoctorType() must not return null here, because
        // trim() is called on it.
        int count = doctorTypeField.getCount();

        for (int i = 0; i < count; i++) {
            String item = (String) doctorTypeField.getItemAtPosition(i);

            if (item.trim().equalsIgnoreCase(doctorType.trim())) {
                doctorTypeField.setSelection(i);
                break;
            }
        }

        EditText doctorSpecialityField = (EditText) view
                .findViewById(R.id.doctorSpecialityField);

        doctorSpecialityField.setText(doctor.getSpeciality());

        EditText hospitalOrClinicField = (EditText) view
                .findViewById(R.id.hospitalOrClinicField);

        hospitalOrClinicField.setText(doctor.getHospitalOrClinic());
        
        EditText address1Field = (EditText) view.findViewById(R.id.address1Field);
        
        address1Field.setText(doctor.getAddress1());
        
        EditText address2Field = (EditText) view.findViewById(R.id.address2Field);
        
        address2Field.setText(doctor.getAddress2());
        
        EditText address3Field = (EditText) view.findViewById(R.id.address3Field);
        
        address3Field.setText(doctor.getAddress3());
        
        EditText phoneField = (EditText) view.findViewById(R.id.phoneField);
        
        phoneField.setText(doctor.getPhone());
        
        EditText faxField = (EditText) view.findViewById(R.id.faxField);
        
        faxField.setText(doctor.getFax());
        
        EditText emailField = (EditText) view.findViewById(R.id.emailField);
        
        emailField.setText(doctor.getEmail());
        
        // Dialog.onCreate runs during the first show(), so the content view is attached and the
        // window is widened to full screen at that point.
        Dialog dialog = new Dialog(this) {
            /*
             * (non-Javadoc)
             * 
             * @see android.app.Dialog#onCreate(android.os.Bundle)
             */
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                this.setContentView(view);

                WindowManager.LayoutParams params = this.getWindow()
                        .getAttributes();

                // Both dimensions are set to MATCH_PARENT so the form fills the screen.
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;

                this.getWindow().setAttributes(params);
            }
        };

        // A cancelable dialog closes on back without saving anything.
        dialog.setCancelable(true);
        // The title feature has to be requested before setContentView. That call happens inside
        // onCreate during show(), so requesting it here, before show, keeps the required order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Store the dialog so onSaveClicked() can retrieve it
        saveButton.setTag(dialog);

        // show() triggers the overridden onCreate above.
        dialog.show();
    }

    /**
     * Called when the "Save" button is clicked
     * 
     * @param b
     */
    private void onSaveClicked(Button b) {
        // The Dialog was stored on the button by whichever builder opened it. The notes field is
        // looked up through the dialog's content view.
        Dialog dialog = (Dialog) b.getTag();

        EditText notesField = (EditText) dialog.findViewById(R.id.notesField);
        String tag = (String) notesField.getTag();

        // Only the tags "add" and "edit" act; any other value makes the save do nothing.
        if (tag.trim().equalsIgnoreCase("add")) {
            this.onAddDoctor(dialog);
        } else if (tag.trim().equalsIgnoreCase("edit")) {
            EditText doctorNameField = (EditText) dialog
                    .findViewById(R.id.doctorNameField);
            // This is the unchanged record that was tagged on when the edit dialog was built.
            UMDoctor doctor = (UMDoctor) doctorNameField.getTag();

            this.editDoctor(doctor, dialog);
        }
    }

    /**
     * Edit the passed doctor record
     * 
     * @param doctor
     * @param dialog
     */
    private void editDoctor(UMDoctor doctor, Dialog dialog) {
        // A blank name shows an error, moves focus to the field and returns, leaving the dialog
        // open with the user's input.
        EditText doctorNameField = (EditText) dialog
                .findViewById(R.id.doctorNameField);
        String doctorName = doctorNameField.getText().toString();

        if (doctorName == null || doctorName.trim().length() == 0) {
            UMHealthSuiteUtility.showError("Please enter the name of the doctor",
                    this);
            doctorNameField.requestFocus();

            return;
        }

        // A new object is filled rather than mutating the original. Only the id and created date
        // carry over, and every other value is read from the dialog.
        UMDoctor newDoctor = new UMDoctor();

        newDoctor.setDoctorID(doctor.getDoctorID());
        newDoctor.setCreatedDate(doctor.getCreatedDate());
        // The name is stored untrimmed; only the toast below trims it.
        newDoctor.setDoctorName(doctorName);

        Spinner doctorTypeField = (Spinner) dialog
                .findViewById(R.id.doctorTypeField);
        int pos = doctorTypeField.getSelectedItemPosition();

        // INVALID_POSITION means no type is selected, which is treated like a missing name.
        if (pos == Spinner.INVALID_POSITION) {
            UMHealthSuiteUtility.showError("Please select the doctor type", this);
            doctorTypeField.requestFocus();

            return;
        }

        // The stored type is the adapter's own string, "Doctor" or "Surgeon".
        String doctorType = (String) doctorTypeField.getItemAtPosition(pos);

        newDoctor.setDoctorType(doctorType);

        EditText doctorSpecialityField = (EditText) dialog
                .findViewById(R.id.doctorSpecialityField);
        String speciality = doctorSpecialityField.getText().toString();

        newDoctor.setSpeciality(speciality);

        EditText hospitalOrClinicField = (EditText) dialog
                .findViewById(R.id.hospitalOrClinicField);
        String hospitalOrClinic = hospitalOrClinicField.getText().toString();

        newDoctor.setHospitalOrClinic(hospitalOrClinic);
        
        EditText address1Field = (EditText) dialog.findViewById(R.id.address1Field);
        String address1 = address1Field.getText().toString();
        
        newDoctor.setAddress1(address1);
        
        EditText address2Field = (EditText) dialog.findViewById(R.id.address2Field);
        String address2 = address2Field.getText().toString();
        
        newDoctor.setAddress2(address2);
        
        EditText address3Field = (EditText) dialog.findViewById(R.id.address3Field);
        String address3 = address3Field.getText().toString();
        
        newDoctor.setAddress3(address3);
        
        EditText phoneField = (EditText) dialog.findViewById(R.id.phoneField);
        String phone = phoneField.getText().toString();
        
        newDoctor.setPhone(phone);
        
        EditText faxField = (EditText) dialog.findViewById(R.id.faxField);
        String fax = faxField.getText().toString();
        
        newDoctor.setFax(fax);
        
        EditText emailField = (EditText) dialog.findViewById(R.id.emailField);
        String email = emailField.getText().toString();
        
        newDoctor.setEmail(email);

        EditText notesField = (EditText) dialog.findViewById(R.id.notesField);
        String notes = notesField.getText().toString();

        newDoctor.setNotes(notes);

        CheckBox primaryDoctorBox = (CheckBox) dialog
                .findViewById(R.id.primaryDoctorBox);
        boolean isPrimary = primaryDoctorBox.isChecked();

        newDoctor.setPrimaryDoctor(isPrimary);

        // The dialog is dismissed only after the repository call succeeds, so on failure the form
        // stays open with its values and the error is shown over it.
        try {
            UMDoctorRepository.editDoctor(newDoctor, this);

            dialog.dismiss();

            // Input such as "  Lee " appears as "Lee" in the message, while the record keeps the
            // spaces.
            Toast.makeText(this,
                    "Doctor \"" + doctorName.trim() + "\" edited successfully",
                    Toast.LENGTH_LONG).show();

            this.fillDoctorsList();
        } catch (Throwable t) {
            String message = null;

            if (t.getMessage() != null && t.getMessage().trim().length() > 0) {
                message = t.getMessage();
            } else {
                message = t.toString();
            }

            UMHealthSuiteUtility.showError(message, this);
            Log.e("UMDoctorsScreen.editDoctor", message, t);
        }
    }

    /**
     * Add the doctor using the master dialog
     * 
     * @param dialog
     */
    private void onAddDoctor(Dialog dialog) {
        // This follows the same read-and-validate sequence as editDoctor, but builds a record with
        // no prior identity.
        EditText doctorNameField = (EditText) dialog
                .findViewById(R.id.doctorNameField);
        String doctorName = doctorNameField.getText().toString();

        if (doctorName == null || doctorName.trim().length() == 0) {
            UMHealthSuiteUtility.showError("Please enter the name of the doctor",
                    this);
            doctorNameField.requestFocus();

            return;
        }

        UMDoctor doctor = new UMDoctor();

        // The record leaves here with id 0 and no created date, and addDoctor is the only code
        // that receives it afterwards.
        doctor.setDoctorID(0);
        doctor.setCreatedDate(null);
        doctor.setDoctorName(doctorName);

        Spinner doctorTypeField = (Spinner) dialog
                .findViewById(R.id.doctorTypeField);
        int pos = doctorTypeField.getSelectedItemPosition();

        if (pos == Spinner.INVALID_POSITION) {
            UMHealthSuiteUtility.showError("Please select the doctor type", this);
            doctorTypeField.requestFocus();

            return;
        }

        String doctorType = (String) doctorTypeField.getItemAtPosition(pos);

        doctor.setDoctorType(doctorType);

        EditText doctorSpecialityField = (EditText) dialog
                .findViewById(R.id.doctorSpecialityField);
        String speciality = doctorSpecialityField.getText().toString();

        doctor.setSpeciality(speciality);

        EditText hospitalOrClinicField = (EditText) dialog
                .findViewById(R.id.hospitalOrClinicField);
        String hospitalOrClinic = hospitalOrClinicField.getText().toString();

        doctor.setHospitalOrClinic(hospitalOrClinic);
        
        EditText address1Field = (EditText) dialog.findViewById(R.id.address1Field);
        String address1 = address1Field.getText().toString();
        
        doctor.setAddress1(address1);
        
        EditText address2Field = (EditText) dialog.findViewById(R.id.address2Field);
        String address2 = address2Field.getText().toString();
        
        doctor.setAddress2(address2);
        
        EditText address3Field = (EditText) dialog.findViewById(R.id.address3Field);
        String address3 = address3Field.getText().toString();
        
        doctor.setAddress3(address3);
        
        EditText phoneField = (EditText) dialog.findViewById(R.id.phoneField);
        String phone = phoneField.getText().toString();
        
        doctor.setPhone(phone);
        
        EditText faxField = (EditText) dialog.findViewById(R.id.faxField);
        String fax = faxField.getText().toString();
        
        doctor.setFax(fax);
        
        EditText emailField = (EditText) dialog.findViewById(R.id.emailField);
        String email = emailField.getText().toString();
        
        doctor.setEmail(email);

        EditText notesField = (EditText) dialog.findViewById(R.id.notesField);
        String notes = notesField.getText().toString();

        doctor.setNotes(notes);

        CheckBox primaryDoctorBox = (CheckBox) dialog
                .findViewById(R.id.primaryDoctorBox);
        boolean isPrimary = primaryDoctorBox.isChecked();

        doctor.setPrimaryDoctor(isPrimary);

        try {
            // The order is the same as in editDoctor: save, then dismiss, toast and refill only on
            // success.
            UMDoctorRepository.addDoctor(doctor, this);

            dialog.dismiss();

            Toast.makeText(this,
                    "Doctor \"" + doctorName.trim() + "\" added successfully",
                    Toast.LENGTH_LONG).show();

            this.fillDoctorsList();
        } catch (Throwable t) {
            String message = null;

            if (t.getMessage() != null && t.getMessage().trim().length() > 0) {
                message = t.getMessage();
            } else {
                message = t.toString();
            }

            UMHealthSuiteUtility.showError(message, this);
            Log.e("UMDoctorsScreen.onAddDoctor", message, t);
        }
    }

    /**
     * Show the dialog to add a doctor
     */
    private void showMasterDialogForAdd() {
        // The add dialog uses the same layout as edit, but keeps the layout's own header text and
        // default field values, and gives the name field no tag.
        LayoutInflater inflater = this.getLayoutInflater();
        final View view = inflater.inflate(R.layout.doctors_master, null);

        ((TextView) view.findViewById(R.id.headerLabel))
                .setTypeface(this.boldFont);
        ((TextView) view.findViewById(R.id.doctorNameLabel))
                .setTypeface(this.font);
        ((TextView) view.findViewById(R.id.doctorTypeLabel))
                .setTypeface(this.font);
        ((TextView) view.findViewById(R.id.doctorSpecialityLabel))
                .setTypeface(this.font);
        ((TextView) view.findViewById(R.id.hospitalOrClinicLabel))
                .setTypeface(this.font);
        ((TextView) view.findViewById(R.id.address1Label))
                .setTypeface(this.font);
        ((TextView) view.findViewById(R.id.address2Label))
                .setTypeface(this.font);
        ((TextView) view.findViewById(R.id.address3Label))
                .setTypeface(this.font);
        ((TextView) view.findViewById(R.id.phoneLabel)).setTypeface(this.font);
        ((TextView) view.findViewById(R.id.faxLabel)).setTypeface(this.font);
        ((TextView) view.findViewById(R.id.emailLabel)).setTypeface(this.font);
        ((TextView) view.findViewById(R.id.notesLabel)).setTypeface(this.font);

        CheckBox primaryDoctorBox = (CheckBox) view
                .findViewById(R.id.primaryDoctorBox);

        primaryDoctorBox.setTypeface(this.font);

        Spinner doctorTypeField = (Spinner) view
                .findViewById(R.id.doctorTypeField);
        String[] doctorTypes = { "Doctor", "Surgeon" };
        List<String> doctorTypesList = Arrays.asList(doctorTypes);
        UMStringAdapter doctorTypeAdapter = new UMStringAdapter(doctorTypesList,
                this);

        doctorTypeField.setAdapter(doctorTypeAdapter);

        Button saveButton = (Button) view.findViewById(R.id.saveButton);

        saveButton.setTypeface(this.font);
        saveButton.setOnClickListener(this);

        EditText notesField = (EditText) view.findViewById(R.id.notesField);

        // The "add" tag sends the save to onAddDoctor.
        notesField.setTag("add");

        // This is the same full-screen, title-less Dialog setup as in onEditClicked.
        Dialog dialog = new Dialog(this) {
            /*
             * (non-Javadoc)
             * 
             * @see android.app.Dialog#onCreate(android.os.Bundle)
             */
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                this.setContentView(view);

                WindowManager.LayoutParams params = this.getWindow()
                        .getAttributes();

                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;

                this.getWindow().setAttributes(params);
            }
        };

        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Store the dialog so onSaveClicked() can retrieve it
        saveButton.setTag(dialog);

        // As with edit, show() runs the dialog's onCreate, which attaches the form.
        dialog.show();
    }

    /**
     * List adapter for the doctors listView
     * 
     */
    private class UMDoctorAdapter extends ArrayAdapter<UMDoctor> {
        /**
         * List of objects
         */
        private List<UMDoctor> list = null;

        /**
         * Layout inflater
         */
        private LayoutInflater inflater = null;

        /**
         * Constructor
         */
        private UMDoctorAdapter(List<UMDoctor> list) {
            // The list passed to super is the same reference kept in this.list, so ArrayAdapter's
            // getItem and this getCount read the same data. The layout ids given here are unused
            // for rendering, because getView inflates rows itself.
            super(UMDoctorsScreen.this, R.layout.doctor_item,
                    R.id.doctorNameField, list);

            this.list = list;
            this.inflater = LayoutInflater.from(UMDoctorsScreen.this);
        }

        /**
         * Get the count of objects
         */
        @Override
        public int getCount() {
            // The count comes straight from the list handed in at construction.
            return (this.list.size());
        }

        /**
         * Every position has its own view type, so the item view type count
         * is the same as the count
         */
        @Override
        public int getViewTypeCount() {
            // The result is never below 1, because ListView needs at least one view type, and it
            // is 1 for an empty list.
            return (this.list.size() > 0 ? this.list.size() : 1);
        }

        @Override
        public int getItemViewType(int position) {
            // With one type per position, a recycled view only comes back to its own position. For
            // example, with 3 doctors there are 3 types and row 2 only ever reuses row 2's old
            // view, so state left on a view, such as a notes field set to GONE, stays with the
            // same doctor.
            return (position);
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.ArrayAdapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            // Rows come from the ArrayAdapter's list in order.
            UMDoctor doctor = this.getItem(position);
            TextView doctorNameField = null;
            TextView notesField = null;
            Button editButton = null;
            Button deleteButton = null;

            // A new row is inflated and its child views are cached in a UMDoctorHolder on the
            // row's tag. A recycled row reads them back from that tag instead of searching again.
            if (convertView == null) {
                convertView = this.inflater
                        .inflate(R.layout.doctor_item, null);

                doctorNameField = (TextView) convertView
                        .findViewById(R.id.doctorNameField);
                notesField = (TextView) convertView
                        .findViewById(R.id.notesField);
                editButton = (Button) convertView.findViewById(R.id.editButton);
                deleteButton = (Button) convertView
                        .findViewById(R.id.deleteButton);

                UMDoctorHolder holder = new UMDoctorHolder();

                holder.doctorNameField = doctorNameField;
                holder.notesField = notesField;
                holder.editButton = editButton;
                holder.deleteButton = deleteButton;

                convertView.setTag(holder);
            } else {
                UMDoctorHolder holder = (UMDoctorHolder) convertView.getTag();

                doctorNameField = holder.doctorNameField;
                notesField = holder.notesField;
                editButton = holder.editButton;
                deleteButton = holder.deleteButton;
            }

            // Fonts are applied on every bind, so recycled and new rows look the same.
            doctorNameField.setTypeface(font);
            notesField.setTypeface(font);

            String doctorName = doctor.getDoctorName();

            doctorNameField.setText(doctorName);

            String notes = doctor.getNotes();

            // Blank or null notes hide the notes line. Nothing in getView makes it visible again.
            if (notes != null && notes.trim().length() > 0) {
                notesField.setText(notes);
            } else {
                notesField.setVisibility(TextView.GONE);
            }

            // Each button carries its row's doctor, which onClick reads back to edit or delete the
            // right record.
            editButton.setTag(doctor);
            deleteButton.setTag(doctor);

            // Listeners are reattached on every bind, and both point to the activity's single
            // onClick.
            editButton.setOnClickListener(UMDoctorsScreen.this);
            deleteButton.setOnClickListener(UMDoctorsScreen.this);

            return (convertView);
        }
    }

    /**
     * Caches the four child views of one row so recycled rows skip findViewById.
     */
    private class UMDoctorHolder {
        private TextView doctorNameField = null;
        private TextView notesField = null;
        private Button editButton = null;
        private Button deleteButton = null;
    }
}
