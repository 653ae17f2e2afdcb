/*
 * Shows an export dialog for the estimate whose id comes in the arguments as name_id. The user
 * picks which groups to include (work, materials or both), a format, a report date and a done-date
 * range from an embedded range calendar. On OK the text option goes straight to TextUtil.SendAkt;
 * otherwise the Write task builds a PDF or XLS in the cache directory through PdfUtil or XlsUtil,
 * then either shares it or copies it into a per-estimate folder and opens it. The three date
 * fields are shared by the click handlers, the task and onSaveInstanceState, which carries them
 * across recreation.
 */
package ru.obvador.foreman.smeta.export;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;

import com.itextpdf.text.DocumentException;
import com.melnykov.fab.FloatingActionButton;
import com.savvi.rangedatepicker.CalendarPickerView;
import com.savvi.rangedatepicker.SubTitle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jxl.write.WriteException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * One onClick serves the report-date button, the range button, the calendar's confirm button and
 * OK, dispatching on the clicked view id.
 */
public class DialogExpAkt extends DialogFragment implements View.OnClickListener {
	LinearLayout dialog,premium;
	Button ok;
	private RadioButton job,mat,all;
	private RadioButton pdf,xls,txt,send;
	Context ctx;
	String name;
	private EditText Name;
	private File sdFile;
	DBSmeta mDBConnector;
	long name_id;
	CalendarPickerView calendar;
	FrameLayout cal;
	Button range,dateReport;
	/**
	 * date_start and date_end begin as this estimate's min and max done dates; the calendar
	 * confirm mutates them in place, while a picked report date replaces date_report with a new
	 * object.
	 */
	Date date_start,date_end,date_report;
	CheckBox  Logo,Stamp,Sign,Comments,Pay;
	/**
	 * Filled on OK from the radio buttons and read afterwards by Write or TextUtil; choosing all
	 * sets both true.
	 */
	boolean job_,mat_;
	FloatingActionButton button;
	/**
	 * Group names passed to QuantEstGroup to count this estimate's rows in each group.
	 */
	private static final String tab_JOB = "Smeta";
	private static final String tab_MAT = "Materials";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		mDBConnector = new DBSmeta(getActivity());
		ctx = getActivity();
		// requireArguments throws if the fragment was created without an arguments bundle; name_id
		// keys every DB query below.
		name_id = requireArguments().getLong("name_id");
		requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.dialog_export_akt, container, false);

		cal = (FrameLayout) v.findViewById(R.id.calendar);
		cal.setVisibility(View.GONE);
		dialog = (LinearLayout) v.findViewById(R.id.dialog);

		job = (RadioButton) v.findViewById(R.id.job);
		mat = (RadioButton) v.findViewById(R.id.mat);
		all = (RadioButton) v.findViewById(R.id.all);

		RadioGroup formats = (RadioGroup) v.findViewById(R.id.form);
		pdf = (RadioButton) v.findViewById(R.id.pdf);
		xls = (RadioButton) v.findViewById(R.id.xls);
		txt = (RadioButton) v.findViewById(R.id.txt);
		// Text output starts hidden and is shown only when the send variant is chosen.
		txt.setVisibility(View.GONE);
		send = (RadioButton) v.findViewById(R.id.send);

		ok = (Button) v.findViewById(R.id.ok);
		ok.setOnClickListener(this);

		range = (Button) v.findViewById(R.id.date_range);
		range.setOnClickListener(this);
		range.setVisibility(PrefsUtil.est_list_date_vis() ? View.VISIBLE : View.GONE);

		dateReport = (Button) v.findViewById(R.id.date_report);
		dateReport.setOnClickListener(this);

		Comments = (CheckBox) v.findViewById(R.id.comments);
		Pay = (CheckBox) v.findViewById(R.id.payments);
		// The payments option is offered only when the prepayment sum is not exactly zero.
		Pay.setVisibility(mDBConnector.sum_prepay(name_id) == 0d ? View.GONE : View.VISIBLE);

		pdf.setButtonDrawable(R.drawable.ic_pdf);
		xls.setButtonDrawable(R.drawable.ic_xls);
		txt.setButtonDrawable(R.drawable.ic_txt);

		Name = (EditText) v.findViewById(R.id.ET);
		Name.setText(ctx.getString(R.string.akt_to_est));
		calendar = (CalendarPickerView) v.findViewById(R.id.calendar_view);
		button = (FloatingActionButton) v.findViewById(R.id.get_selected_dates);
		button.setOnClickListener(this);

		premium = (LinearLayout) v.findViewById(R.id.premium);
		// Logo, stamp and sign options are visible only while the subscription state is set; Write
		// checks that state again before using them.
		premium.setVisibility(PrefsUtil.sub_state() ? View.VISIBLE : View.GONE);

		Logo = (CheckBox) v.findViewById(R.id.logo);
		Stamp = (CheckBox) v.findViewById(R.id.stamp);
		Sign = (CheckBox) v.findViewById(R.id.sign);

		RadioGroup variant = (RadioGroup) v.findViewById(R.id.var);
		// Switching to save hides txt and forces pdf, so the text format can never stay selected
		// for saving; switching to send only reveals txt and leaves the current choice as it is.
		variant.setOnCheckedChangeListener((radioGroup, checkedId) -> {
                    if (checkedId == R.id.save) {
                        txt.setVisibility(View.GONE);
                        pdf.setChecked(true);
                    } else if (checkedId == R.id.send) {
                        txt.setVisibility(View.VISIBLE);
                    }
                });

		// On a fresh start the report date is now and the range spans the estimate's done dates;
		// after recreation all three come back from the keys written in onSaveInstanceState.
		if(savedInstanceState==null) {
			date_report = new Date();
			date_start = new Date(mDBConnector.minDoneDate(name_id));
			date_end = new Date(mDBConnector.maxDoneDate(name_id));
		}else{
			date_report = new Date(savedInstanceState.getLong("date_report"));
			date_start = new Date(savedInstanceState.getLong("date_start"));
			date_end = new Date(savedInstanceState.getLong("date_end"));}

			dateReport.setText(String.format("%s\n%s",ctx.getString(R.string.report_date),PrefsUtil.sdf_d_m_y().format(date_report)));
			range.setText(String.format("%s\n%s\n%s",ctx.getString(R.string.range_date),PrefsUtil.sdf_d_m_y().format(date_start),PrefsUtil.sdf_d_m_y().format(date_end)));

		boolean job = mDBConnector.QuantEstGroup(tab_JOB, name_id) > 0;
		boolean mat = mDBConnector.QuantEstGroup(tab_MAT, name_id) > 0;

		// The form group is made visible only when both tab_JOB and tab_MAT have at least one row;
		// otherwise it keeps the visibility set in the layout.
		if (job & mat) formats.setVisibility(View.VISIBLE);

		return v;
	}

	/**
	 * Builds calendar labels marking the estimate's stored start and end dates.
	 */
	private ArrayList<SubTitle> getSubTitles() {
		ArrayList<SubTitle> dates = new ArrayList<>();
		Calendar today = Calendar.getInstance();
		today.add(Calendar.DATE, 0);
		dates.add(new SubTitle(new Date(mDBConnector.selectName(name_id).getDate_start()),"начало"));
		dates.add(new SubTitle(new Date(mDBConnector.selectName(name_id).getDate_end()),"конец"));
		return dates;
	}

	/**
	 * Runs on every press of the range button, re-initialising the calendar from five years back
	 * to one year ahead in RANGE mode with the current start and end preselected; LLLL gives
	 * standalone month names in the default locale.
	 */
	void init() {
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -5);

		calendar.init(lastYear.getTime(), nextYear.getTime(),
				new SimpleDateFormat("LLLL yyyy", Locale.getDefault()))
				.inMode(CalendarPickerView.SelectionMode.RANGE)
				.withSubTitles(getSubTitles())
				.withSelectedDate(date_start)
				.withSelectedDate(date_end);
		calendar.scrollToDate(date_start);
	}

	/**
	 * Opens a date picker seeded from date_report; its result replaces date_report and refreshes
	 * the button label.
	 */
	private void setDate() {
		final Calendar c = Calendar.getInstance();
		c.setTime(date_report);
		DatePickerDialog.OnDateSetListener myCallBack1 = (view, year, month, dayOfMonth) -> {
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            date_report = new Date(c.getTimeInMillis());
            dateReport.setText(String.format("%s\n%s",ctx.getString(R.string.report_date),PrefsUtil.sdf_d_m_y().format(date_report)));
        };
		DatePickerDialog datePickerDialog = new DatePickerDialog(ctx, R.style.MyAlertDialogThemeIndigo, myCallBack1,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH,12);
		// The latest date allowed is 12 months from now; the minimum is then taken from the same
		// Calendar minus 5 years, that is, 4 years before now.
		datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
		calendar.add(Calendar.YEAR, -5);
		datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
		datePickerDialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.date_report)
			setDate();
		if (v.getId() == R.id.date_range) {
			cal.setVisibility(View.VISIBLE);
			dialog.setVisibility(View.GONE);
			init();
		}
		if (v.getId() == R.id.get_selected_dates) {
			// Copies the calendar's range into the existing Date objects, returns from the
			// calendar view to the main form and refreshes the range label.
			date_start.setTime(calendar.getStartDate().getTime());
			date_end.setTime(calendar.getEndDate().getTime());
			cal.setVisibility(View.GONE);
			dialog.setVisibility(View.VISIBLE);
			range.setText(String.format("%s\n%s\n%s",ctx.getString(R.string.range_date),PrefsUtil.sdf_d_m_y().format(date_start),PrefsUtil.sdf_d_m_y().format(date_end)));
        }
		if (v.getId() == R.id.ok){
			// The non-short-circuit OR evaluates both buttons, and selecting all makes both flags
			// true.
			job_ = job.isChecked() | all.isChecked();
			mat_ = mat.isChecked() | all.isChecked();
		if(txt.isChecked()) {
			TextUtil.SendAkt(ctx,name_id, job_, mat_, date_report,date_start,date_end, Pay.isChecked(),Comments.isChecked());
		}else {
			// The dialog is dismissed right after the task starts, so Write keeps using ctx, the
			// views and the fields after dismissal.
			new Write().execute();
		}
		dismiss();}
	}

	/**
	 * Produces the export file off the main thread and reports its outcome as a code: 0 for
	 * success, 1 for a write error, 2 for a bad symbol in the name, 3 for a number format error
	 * whose message is kept in ex.
	 */
	class Write extends AsyncTask<Void, Void, Integer> {
		final ProgressDialog pd = new ProgressDialog(ctx);
		String ext, ex;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling here stops doInBackground and onPostExecute from running, so the
			// connector has to be closed in this branch instead.
			if (!StorageUtil.State(ctx)) cancel(true);
			if (!new Permission().Storage(ctx)) cancel(true);
			pd.setMessage(ctx.getString(R.string.wait));
			if (!isCancelled())
				pd.show();
			else
				mDBConnector.close();
			}

		@Override
		protected Integer doInBackground(Void... params) {
			// Any format other than pdf is written with the .xls extension.
			ext = pdf.isChecked() ? ".pdf" : ".xls";
			// An empty name field falls back to the default title, remPoint is applied, and the
			// range is appended as "(start-end)" using sdf_d_m_y.
			name = FileUtil.remPoint(Name.getText().length() == 0 ? ctx.getString(R.string.akt_to_est) : Name.getText().toString());
			name = name + "(" + PrefsUtil.sdf_d_m_y().format(date_start) + "-" + PrefsUtil.sdf_d_m_y().format(date_end) + ")";
			File rootCash = ctx.getCacheDir();
			FileUtil.createDir(rootCash);
			// The file is built in the cache directory first; onPostExecute later shares it or
			// copies it elsewhere.
			sdFile = new File(rootCash, name.trim() + ext);
			try {
				if (pdf.isChecked()) {// СОХРАНЕНИЕ В ФОРМАТ PDF
					// The options are static fields on PdfUtil, so they are set before every
					// export, and each is true only when the subscription state is set and its box
					// is checked.
					PdfUtil.logo =PrefsUtil.sub_state() && Logo.isChecked();
					PdfUtil.stamp =PrefsUtil.sub_state() && Stamp.isChecked();
					PdfUtil.sign =PrefsUtil.sub_state() && Sign.isChecked();

					PdfUtil.AktPdf(ctx,name_id, job_, mat_,date_report,date_start,date_end, Pay.isChecked(),Comments.isChecked(),sdFile);}

				if (xls.isChecked()) {// СОХРАНЕНИЕ В ФОРМАТ XLS
					XlsUtil.logo =PrefsUtil.sub_state() && Logo.isChecked();
					XlsUtil.stamp =PrefsUtil.sub_state() && Stamp.isChecked();
					XlsUtil.sign =PrefsUtil.sub_state() && Sign.isChecked();

					XlsUtil.akt_xls(ctx,name_id, job_, mat_,date_report,date_start,date_end,Pay.isChecked(),Comments.isChecked(),sdFile);}


			} catch (FileNotFoundException e) {
				new MyCrash().setCrash(e);
				// A missing-file failure becomes code 2 when check_symbol flags the name,
				// otherwise code 1.
				return FileUtil.check_symbol(name) ? 2 : 1;
			} catch (DocumentException | NullPointerException | IOException | WriteException e) {
				new MyCrash().setCrash(e);
				return 1;
			} catch(NumberFormatException nf){
				new MyCrash().setCrash(nf);
				ex = nf.getMessage();
				return 3;}
			return 0;// Успешно
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 0) {
				// Send shares the cached file directly; save copies it into a folder named after
				// the estimate's trimmed name under AppPathEst, shows the full path and opens the
				// copy.
				if (send.isChecked()) {
					FileUtil.sendFile(ctx,sdFile,ctx.getString(R.string.akt_));
				} else {
					File dir = new File(FileUtil.AppPathEst + "/" + mDBConnector.selectName(name_id).getName().trim());
					FileUtil.createDir(dir);
					File file = new File(dir, sdFile.getName());
					FileUtil.copy(sdFile, file);
					new AlertDialog.Builder(ctx)
                            .setMessage(ctx.getString(R.string.saved_file_sd) + file.getAbsoluteFile())
                            .setPositiveButton("OK",null)
                            .create().show();

					FileUtil.openFile(ctx,file);
				}
			}
			if (result == 1) ViewUtils.toastLong(ctx,R.string.error_write_file);
			if (result == 2) ViewUtils.toastLong(ctx,ctx.getString(R.string.error_symbol));
			if (result == 3) ViewUtils.toastLong(ctx,ctx.getString(R.string.error_write_sum) + "\n" + ex);
			// Closes the connector whatever the result; any exception from dismissing the progress
			// dialog is only printed.
			mDBConnector.close();
			try {
				if (pd.isShowing())
					pd.dismiss();
			} catch (Exception e) { e.printStackTrace();}
		}
	}

	/**
	 * Stores the three dates as epoch milliseconds under the keys onCreateView reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putLong("date_report", date_report.getTime());
		savedInstanceState.putLong("date_start", date_start.getTime());
		savedInstanceState.putLong("date_end", date_end.getTime());
	}
}
