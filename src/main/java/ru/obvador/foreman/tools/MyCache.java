/*
 * Wraps the private preferences file "c" with typed getters and setters that fall back to false, 0
 * or an empty string, and keeps a string list as one string joined by a separator character. The
 * journal under key "journal_" is a JSON array of objects with "name" and "res" fields; arrayS
 * reads it through Gson and array reads it through org.json.
 */
package ru.obvador.foreman.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.calc.adapters.TRes;

public class MyCache {

	SharedPreferences SP;

	/**
	 * ForemanApp.ctx must already be set when this constructor runs.
	 */
	public MyCache() {
		SP = ForemanApp.ctx.getSharedPreferences("c", Context.MODE_PRIVATE);
	}

	public Boolean getBoolean(String key){
		return SP.getBoolean(key,false);
	}

	public Long getLong(String key){
		return SP.getLong(key,0);
	}

	public String getString(String key){
		return SP.getString(key,"");
	}

	/**
	 * Reverses setJournal: the trailing separator yields no extra element, so a saved [a, b] comes
	 * back as two items, while a missing key or an empty list yields one empty string.
	 */
	public String[] getJournal(String key) {
		return SP.getString(key,"").split("\uFFEB");
	}

	public void setBoolean(String key,Boolean state){
		SP.edit().putBoolean(key,state).apply();
	}

	public void setLong(String key,Long state){
		SP.edit().putLong(key,state).apply();
	}

	public void setJson(String key,String val){
		SP.edit().putString(key,val).apply();
	}

	public void setString(String key,String str){
		SP.edit().putString(key,str).apply();
	}

	public void setJournal(String key,ArrayList<String> o){
		StringBuilder s= new StringBuilder();
		for (int i=0; i<o.size();i++){
			s.append(o.get(i)).append("\uFFEB");
		}
		SP.edit().putString(key,s.toString()).apply();
	}

	public void clear(){
		SP.edit().clear().apply();
	}

	public void remove(String key){
		SP.edit().remove(key).apply();
	}

	public ArrayList<TRes> arrayS(){
		Gson gson = new Gson();
		Type arrayTResType = new TypeToken<ArrayList<TRes>>() {}.getType();
		ArrayList<TRes> array=gson.fromJson(SP.getString("journal_","[]"),arrayTResType);
		// Gson returns null for an empty stored string, so that case is swapped for an empty list.
		if (SP.getString("journal_","[]").isEmpty()){
			array=new ArrayList<>();
		}
		return array;
	}

	public ArrayList<TRes> array(){
		ArrayList<TRes> array = new ArrayList<>();
		try {
			JSONArray jArray = new JSONArray(SP.getString("journal_","[]"));
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject object = jArray.getJSONObject(i);
				array.add(new TRes(object.get("name").toString(),object.get("res").toString()));
			}
		} catch (JSONException e) {
			// On a parse error, the items read before it are kept and returned.
			e.printStackTrace();
		}
		return array;
	}

}
