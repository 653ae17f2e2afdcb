/*
 * Keeps a list of TRes objects as JSON text in the private file json.txt. setJson overwrites the
 * file with whatever string it is given, and arrayS reads it back and parses it with Gson, so the
 * string written must be a JSON array of TRes. Both methods use the Context passed to them.
 */
package ru.obvador.foreman.tools;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;

import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.calc.adapters.TRes;

public class Cache1 {
private static final String FILENAME = "json.txt";
Context ctx;

	public Cache1() {
		Context ctx = ForemanApp.ctx;
	}

	public ArrayList<TRes> arrayS(Context ctx) throws IOException {		
		ArrayList<TRes> array = new ArrayList<>();
        BufferedReader br = null;
		try {
			FileInputStream fis = ctx.openFileInput(FILENAME);
			br = new BufferedReader(new InputStreamReader(fis));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			Type type = new TypeToken<ArrayList<TRes>>() {
			}.getType();
			Gson gson = new Gson();
			array = gson.fromJson(sb.toString(), type);
			// Gson returns null for empty text, so an empty file yields an empty list rather than
			// null; a missing file skips here and returns the initial empty list.
			if (sb.toString().isEmpty()) {
				array = new ArrayList<>();
			}
		} catch (FileNotFoundException ignored) {
		}
		finally {
            // Closed even when parsing throws; an IOException from reading or closing reaches the
            // caller.
            if (br != null){
                br.close();
            }
        }
		return array;
	}

	public void setJson(Context ctx,String s) {
		Writer out = null;
		try {
			// MODE_PRIVATE replaces earlier content; write and close errors are only printed, so
			// the caller cannot tell whether the save worked.
			FileOutputStream fop = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			out=new OutputStreamWriter(fop);
			out.write(s);
		} catch (FileNotFoundException e) { e.printStackTrace();}
		catch (IOException e1) { e1.printStackTrace(); }
		finally {
            if(out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
	}
}
