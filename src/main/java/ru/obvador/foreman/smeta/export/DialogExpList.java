/*
 * Shows a dialog that exports a list of items from the estimate's data in list form, identified by
 * the name_id argument, as text, PDF or Excel. onCreateView binds the option controls, fills in
 * the estimate name, and counts the estimate's work and material rows. onClick turns the checked
 * options into the var, job_ and mat_ settings. Text output goes straight through TextUtil. PDF
 * and Excel output go through the Write task, which renders into the cache directory and then
 * either sends the file or copies it into the estimate's folder under the app path. The report
 * date survives recreation through the saved state bundle.
 */
package ru.obvador.foreman.smeta.export;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import jxl.JXLException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

@SuppressWarnings("deprecation")
public class DialogExpList extends DialogFragment implements View.OnClickListener {

	/**
	 * Table names passed to QuantEstGroup to count the estimate's material and work rows.
	 */
	private final static String tab_MAT ="Materials";
	private final static String tab_JOB ="Smeta";
	private RadioButton txt,xls,pdf,sum,all_list,volumes,send,all,all_,job,mat,yes;
	private RadioButton done, no_done;
	CheckBox Comments;
	/**
	 * Completion filter handed to every exporter: 2 for all rows, 1 for done, 0 for not done.
	 */
	int var=2;
	/**
	 * Whether work rows and material rows are exported; onClick sets both to true when the all
	 * option is checked.
	 */
	boolean job_,mat_;
	long name_id;
	private EditText Title, Name;
	String  title, name;
	Date date_report;
	DBSmeta mDBConnector;
	Context ctx;
	Button dateReport,ok;

	@Nullable
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mDBConnector = new DBSmeta(getActivity());
		ctx=getActivity();
		Bundle arg = requireArguments();
		// Key of the exported estimate; every DBSmeta lookup and exporter call in this class is
		// given it.
		name_id=(arg.getLong ("name_id"));
		
        Dialog dialog = requireDialog();
		// The title bar is removed here, before the inflated view becomes the dialog's content.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View v = inflater.inflate(R.layout.dialog_export_list, container, false);
		job=v.findViewById(R.id.job);
		mat=v.findViewById(R.id.mat);
		all=v.findViewById(R.id.all);
		
		RadioGroup form=v.findViewById(R.id.form);
		pdf=v.findViewById(R.id.pdf);
		xls=v.findViewById(R.id.xls);
		txt=v.findViewById(R.id.txt);
		// The text format starts hidden; the var listener shows it only when send is chosen.
		txt.setVisibility(View.GONE);
		Comments=v.findViewById(R.id.comments);
		
		all_=v.findViewById(R.id.all_);
		all_.setChecked(true);
		done=v.findViewById(R.id.done);
		no_done=v.findViewById(R.id.no_done);
		
		volumes=v.findViewById(R.id.volumes);
		sum=v.findViewById(R.id.sum);
		all_list=v.findViewById(R.id.all_list);
		yes=v.findViewById(R.id.save);
		send=v.findViewById(R.id.send);
		dateReport=v.findViewById(R.id.date_report);

		dateReport.setOnClickListener(this);
		ok=v.findViewById(R.id.ok);
		ok.setOnClickListener(this);
		
		pdf.setButtonDrawable(R.drawable.ic_pdf);
		xls.setButtonDrawable(R.drawable.ic_xls);
		txt.setButtonDrawable(R.drawable.ic_txt);
		
		Name=v.findViewById(R.id.ET);
		Name.setText(mDBConnector.selectName(name_id).getName().trim());
		
		Title=v.findViewById(R.id.title);
		Title.setText(getString(R.string.list));
		
		// On older platforms an empty StateListDrawable replaces the default radio indicator, so
		// these buttons show no circle.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){

			volumes.setButtonDrawable(new StateListDrawable());
			sum.setButtonDrawable(new StateListDrawable());
			all_list.setButtonDrawable(new StateListDrawable());

			yes.setButtonDrawable(new StateListDrawable());
			send.setButtonDrawable(new StateListDrawable());

			all_.setButtonDrawable(new StateListDrawable());
			done.setButtonDrawable(new StateListDrawable());
			no_done.setButtonDrawable(new StateListDrawable());

			job.setButtonDrawable(new StateListDrawable());
			mat.setButtonDrawable(new StateListDrawable());
			all.setButtonDrawable(new StateListDrawable());
		}
		
		// This local RadioGroup hides the int field of the same name only inside this method.
		RadioGroup var =v.findViewById(R.id.var);
		var.setOnCheckedChangeListener((group, checkedId) -> {
			if (checkedId==R.id.save) {
				txt.setVisibility(View.GONE);
				// Checking pdf makes sure the now hidden text format cannot stay selected for
				// saving.
				pdf.setChecked(true);
			}
			else if (checkedId==R.id.send)
				txt.setVisibility(View.VISIBLE);
		});
		
		// A restored fragment takes the date stored by onSaveInstanceState instead of today.
		if (savedInstanceState==null)
			date_report=new Date();
		else 
			date_report=new Date(savedInstanceState.getLong("date_report"));
		
		dateReport.setText(String.format("%s\n%s",ctx.getString(R.string.report_date),
				PrefsUtil.sdf_d_m_y().format(date_report)));
		
		boolean a=mDBConnector.QuantEstGroup(tab_JOB,name_id)>0;
		boolean b=mDBConnector.QuantEstGroup(tab_MAT,name_id)>0;
		// The format group is made visible only when the estimate has both work and material rows;
		// for example, 3 work rows and 0 material rows leave it as the layout sets it.
		boolean c=a&b;
		if (c)
			form.setVisibility(View.VISIBLE);
		
		return v;
    }

	private void setDate() {
		final Calendar c = Calendar.getInstance();
		// Seeding the calendar from date_report makes the picker open on the current report date.
		c.setTime(date_report);
		DatePickerDialog.OnDateSetListener myCallBack = (view, year, monthOfYear, dayOfMonth) -> {
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Only year, month and day are replaced, so the time of day of the previous
            // date_report is kept.
            date_report=new Date(c.getTimeInMillis());
            dateReport.setText(String.format("%s\n%s", ctx.getString(R.string.report_date),
					PrefsUtil.sdf_d_m_y().format(date_report)));
		};

		new DatePickerDialog(ctx, R.style.MyAlertDialogThemeIndigo, myCallBack, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.date_report)
			setDate();
		if (v.getId()==R.id.ok){
			// An empty title field falls back to the default list string.
			title=Title.length()==0?getString(R.string.list):Title.getText().toString();
			// The checks run in order, so if more than one of these were checked, the last one
			// tested wins.
			if (all_.isChecked())
				var=2;
			if (done.isChecked())
				var=1;
			if (no_done.isChecked())
				var=0;
			job_=(job.isChecked()|all.isChecked());
			mat_=(mat.isChecked()|all.isChecked());
			// Text export runs synchronously here. Every other format goes through the Write task.
			if (txt.isChecked()){
				if (volumes.isChecked())
					TextUtil.ListVol(ctx,name_id,job_,mat_,var,Comments.isChecked());
				else if (sum.isChecked())
					TextUtil.ListSum(ctx,name_id,job_,mat_,var,Comments.isChecked());
				else if (all_list.isChecked())
					TextUtil.ListAll(ctx,name_id,job_,mat_,var,Comments.isChecked());
			}
			else 
				new Write().execute();
			// The dialog is dismissed right after the task starts; the task keeps using ctx and
			// reads the views' checked state from its background thread.
			dismiss();
		}
	}
			
	@Override
	public void onSaveInstanceState(@NonNull Bundle out) {
		super.onSaveInstanceState(out);
		out.putLong("date_report", date_report.getTime());
	}
	
	/**
	 * Set by doInBackground and read by onPostExecute to send or copy the rendered file.
	 */
	private File sdFile;
	class Write extends AsyncTask<Void, Void, Integer>{
		final ProgressDialog pd = new ProgressDialog(ctx);
		String ex;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// cancel(true) here does not stop pd.show() below. It only makes AsyncTask call
			// onCancelled instead of onPostExecute, and onCancelled dismisses the progress dialog.
			if (!StorageUtil.State(ctx))
				cancel(true);
	        if (!new Permission().Storage(ctx))
	        	cancel(true);
	        pd.setMessage(ctx.getString(R.string.wait));
			pd.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			String ext;
			// Only pdf and xls reach this task, so anything not pdf is written as .xls.
			if (pdf.isChecked()) ext=".pdf";
			else ext=".xls";
			name=mDBConnector.selectName(name_id).getName().trim();
			// The edited name field wins over the stored estimate name unless it is empty.
			name = Name.getText().length() == 0 ? name : Name.getText().toString();
			name = FileUtil.remPoint(name);
			File dir= ctx.getCacheDir();
			FileUtil.createDir(dir);
			// The file is first written to the cache directory. onPostExecute decides whether to
			// send it or copy it out.
			sdFile =new File(dir,name.trim()+ext);
			try {
				if (pdf.isChecked()) {
					if (volumes.isChecked())
						PdfUtil.ListVol(ctx, name_id,job_,mat_, date_report,
								var, title, Comments.isChecked(), sdFile);
					else if (sum.isChecked())
						PdfUtil.ListSum(ctx, name_id, job_,mat_,date_report,
								var, title, Comments.isChecked(), sdFile);
					else if (all_list.isChecked())
						PdfUtil.ListAll(ctx, name_id, job_,mat_,date_report,
								var, title, Comments.isChecked(), sdFile);
				}
				if (xls.isChecked()) {
					if (volumes.isChecked())
						XlsUtil.ListVol(ctx, name_id, job_,mat_, date_report,
								var, title, Comments.isChecked(), sdFile);
					else if (sum.isChecked())
						XlsUtil.ListSum(ctx, name_id, job_,mat_,date_report,
								var,  title, Comments.isChecked(), sdFile);
					else if (all_list.isChecked())
						XlsUtil.ListAll(ctx, name_id, job_,mat_,date_report,
								var, title, Comments.isChecked(), sdFile);
				}
			} catch (FileNotFoundException e) {
				new MyCrash().setCrash(e);
				// Result codes read by onPostExecute: 0 success, 1 write failure, 2 when
				// check_symbol flags the file name, 3 a number format error.
				return FileUtil.check_symbol(name)?2:1;
			} catch (JXLException | IOException | DocumentException e) {
				new MyCrash().setCrash(e);
				return 1;
			}catch (NumberFormatException e) {
				// The message is kept so the toast for result 3 can show it.
				ex=e.getMessage();
				new MyCrash().setCrash(e);
				return 3;
			}
			return 0;
		}
		
		@Override
		protected void onCancelled(Integer res) {
			// Runs instead of onPostExecute when onPreExecute cancelled the task, so the progress
			// dialog and database are released here too.
			super.onCancelled(res);
			try {
				if (pd.isShowing())
					pd.dismiss();
				mDBConnector.close();
			} catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Integer res) {
			super.onPostExecute(res);
			// The else below belongs to the send check, so the copy-and-open branch runs only when
			// res is 0.
			if (res==0)
				if (send.isChecked())
					FileUtil.sendFile(ctx, sdFile,ctx.getString(R.string.list));
				else{
                    // The folder is named after the stored estimate name, not the edited file
                    // name.
                    File catalog = new File(FileUtil.AppPathEst + "/" +
                            mDBConnector.selectName(name_id).getName().trim());
					FileUtil.createDir(catalog);
                    // For a file named House.pdf, the copy is named with the list string, a space,
                    // then House.pdf.
                    File desFile = new File(catalog,ctx.getString(R.string.list)+" "+sdFile.getName());
					FileUtil.copy(sdFile, desFile);
					new AlertDialog.Builder(ctx)
							.setMessage(ctx.getString(R.string.saved_file_sd) + desFile.getAbsoluteFile())
							.setPositiveButton("OK", null).create().show();

					FileUtil.openFile(ctx, desFile);
				}
			if (res==1)
				ViewUtils.toastLong(ctx, R.string.error_write_file);
			if (res==2)
				ViewUtils.toastLong(ctx, ctx.getString(R.string.error_symbol));
			if (res==3)
				ViewUtils.toastLong(ctx,ctx.getString(R.string.error_write_sum)+"\n"+ex);
			// The database is closed after the result is handled, because the save branch above
			// still queries it.
			try {
				if (pd.isShowing())
					pd.dismiss();
				mDBConnector.close();
			} catch (Exception e){
				e.printStackTrace();
			}
		}		
	}	
}
