/*
 * Exports a job or material price list, chosen by the price argument, as PDF, Excel or CSV. Then
 * it opens or sends the result. onCreateView takes the item list from the arguments, or from the
 * whole base when that list is absent or empty, and shows the stored price name as the editable
 * file name. The Write task builds the file under the job or material price path from the checked
 * format. Its onPostExecute reports the result code and releases the database and the progress
 * dialog.
 */
package ru.obvador.foreman.smeta.export;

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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.itextpdf.text.DocumentException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import jxl.write.WriteException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogExportPrice extends DialogFragment implements View.OnClickListener {

	DBSmeta mDBConnector;
	boolean price;
	RadioGroup rg;
	EditText Text;
	RadioButton pdf,xls,csv,send,save;
	ArrayList<String> priceItems;
	String priceName;
	Context ctx;
	File sdFile;
		
    @Nullable
	@Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	ctx=getActivity();
		mDBConnector = new DBSmeta(ctx);
        Dialog dialog = requireDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    	
        Bundle arg = requireArguments();
        // Missing price defaults to true, which selects the job base; false selects materials.
        price = arg.getBoolean("price", true);
    	priceItems = arg.getStringArrayList("price_list");
    	// A null or empty item list means the whole job or material base is exported.
    	int i=priceItems==null?0:priceItems.size();
    	if (i==0)
    		priceItems=price?
    				mDBConnector.listItemsBaseJob():mDBConnector.listItemsBaseMat();
    	priceName=price?mDBConnector.Prefs_info().getName_price_job():mDBConnector.Prefs_info().getName_price_mat();
		
		View v = inflater.inflate(R.layout.dialog_export_price, container, false);
		pdf=v.findViewById(R.id.pdf);
		xls=v.findViewById(R.id.xls);
		csv=v.findViewById(R.id.txt);
		rg=v.findViewById(R.id.var);
		save=v.findViewById(R.id.save);
		send=v.findViewById(R.id.send);
		Button ok = v.findViewById(R.id.ok);
		Text=v.findViewById(R.id.ET);
		Text.setHint(price?ctx.getString(R.string.price_job):ctx.getString(R.string.price_mat));
		Text.setText(priceName);
		// Places the cursor after the prefilled name.
		Text.setSelection(Text.length());
		
		pdf.setButtonDrawable(R.drawable.ic_pdf);
		xls.setButtonDrawable(R.drawable.ic_xls);
		csv.setButtonDrawable(R.drawable.ic_csv);
		
		ok.setOnClickListener(this);
		
		// On older platforms an empty StateListDrawable removes the default radio indicator from
		// these two buttons.
		if (android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
			save.setButtonDrawable(new StateListDrawable());
			send.setButtonDrawable(new StateListDrawable());
		}
		
		rg.setOnCheckedChangeListener((group, checkedId) -> {
			switch (checkedId) {
			case R.id.save:
				csv.setVisibility(View.VISIBLE);
				break;
			case R.id.send:
				// CSV is offered only for saving; choosing send hides it and switches to pdf so it
				// cannot stay selected.
				csv.setVisibility(View.GONE);
				pdf.setChecked(true);
				break;
			}
		});
		return v;
	}
    
    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.ok){
        	new Write().execute();
            // The dialog closes at once; the task keeps ctx and reads the views from its
            // background thread.
            dismiss();
        }
    }
    
	class Write extends AsyncTask<Void, Void, Integer>{
		final ProgressDialog pd = new ProgressDialog(ctx);
		String ex;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!StorageUtil.State(ctx))
				cancel(true);
	        if (!new Permission().Storage(ctx))
	        	cancel(true);
			pd.setMessage(ctx.getString(R.string.wait));
			// A task cancelled by the storage or permission check shows no progress dialog.
			if (!isCancelled())
				pd.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			String path,ext;
			// Each later check overrides the earlier one, so the last checked format decides; for
			// example, only xls checked gives .pdf replaced by .xls.
			ext=pdf.isChecked()?".pdf":".csv";
			ext=xls.isChecked()?".xls":ext;
			ext=csv.isChecked()?".csv":ext;
			path=price?FileUtil.PathPriceJ:FileUtil.PathPriceM;
			// An empty name field falls back to the hint, which is the job or material price
			// string.
			priceName=FileUtil.remPoint(Text.length()==0?Text.getHint().toString():Text.getText().toString());
			FileUtil.createDir(new File(path));
			sdFile = new File(path,priceName+ext);
			ArrayList<MDPrice> db;
			// Rows come from the table matching the price flag, limited to priceItems.
			db=price?mDBConnector.out_list_price("Base",priceItems):mDBConnector.out_list_price("Base_materials",priceItems);
			try {
				if (pdf.isChecked())
					PdfUtil.PricePdf(ctx, sdFile, db);
				if (xls.isChecked())
					XlsUtil.price_xls(ctx, sdFile, db);
				if (csv.isChecked()) {
					//noinspection CharsetObjectCanBeUsed
					Writer w = new BufferedWriter(
							new OutputStreamWriter(new FileOutputStream(sdFile),"Windows-1251"));
                    StringBuilder csv = price?mDBConnector.listCsv("Base", priceItems):
							mDBConnector.listCsv("Base_materials", priceItems);
					w.append(csv);
					w.close();
				}
			}catch (FileNotFoundException e) {
				new MyCrash().setCrash(e);
				// Same result codes as below: 0 success, 1 write failure, 2 when check_symbol
				// flags the name, 3 a number format error with its message in ex.
				return FileUtil.check_symbol(priceName)?2:1;
			} catch (WriteException | DocumentException | IOException e) {
				new MyCrash().setCrash(e);
				return 1;
			}catch (NumberFormatException e) {
				new MyCrash().setCrash(e);
				ex=e.getMessage();
				return 3;
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer res) {
			super.onPostExecute(res);
			// The database is closed first because nothing after this point queries it.
			mDBConnector.close();
			if (res==0){
				// On success the full file path is shown before the file is sent or opened.
				ViewUtils.toastLong(ctx,ctx.getString(R.string.saved_file_sd)+sdFile);
				if (send.isChecked())
					FileUtil.sendFile(ctx,sdFile,ctx.getString(R.string.price));
				else
					FileUtil.openFile(ctx, sdFile);
			}
			if (res==1)
				ViewUtils.toastLong(ctx,R.string.error_write_file);
			if (res==2)
				ViewUtils.toastLong(ctx, ctx.getString(R.string.error_symbol));
			if (res==3)
				ViewUtils.toastLong(ctx,ctx.getString(R.string.error_write_sum)+"\n"+ex);
			// The progress dialog is dismissed whatever the result code was.
			try {
				if (pd.isShowing())
					pd.dismiss();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
}
