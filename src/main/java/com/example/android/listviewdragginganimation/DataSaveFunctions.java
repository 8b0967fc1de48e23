/*
 * Writes, through the Android content provider, which split row each property row belongs to in a
 * dragged list. Rows whose getCzySklad() is 1 are split rows, and every other row gets in
 * id_kursu2 the getKursID() of the first split row below it. savePrzesuwanieData cuts the list at
 * each split row and passes each range to updateProperties. init must run first, because
 * updateProperties needs mainContext for its ContentResolver.
 */
package com.example.android.listviewdragginganimation;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.entities.PrzesuwanaPosesja;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class DataSaveFunctions {
	
	private Context mainContext;
	private String numerListy;
	private Cursors cursors=new Cursors();
	
	public void init ( Context mainContext , String numerListy )
	{
		this.mainContext=mainContext;
		this.numerListy=numerListy;
	}

	// zapisywanie
	public void savePrzesuwanieData ( ArrayList <PrzesuwanaPosesja> myObjectsP ) {
		PrzesuwanaPosesja pp=new PrzesuwanaPosesja();
		int lastCurrentIndexWithSklad=0;
		int currentIndexWithSklad;
		// E.g. [A, B, S1, C, S2, D]: A and B get S1's id, C gets S2's id, and D, below the last
		// split row, gets an empty string.
		for (int i=0;i<myObjectsP.size();i++)
		{
			if (checkIfSkladowanie(myObjectsP.get(i)))
			{
				// wysylamy sobie numery od ostatniego do biezacego
				currentIndexWithSklad=i;
				updateProperties( myObjectsP ,lastCurrentIndexWithSklad , currentIndexWithSklad ,false);
				lastCurrentIndexWithSklad=currentIndexWithSklad;
			}
		}
		// wysylamy posl. porcje
		currentIndexWithSklad=myObjectsP.size();
		updateProperties( myObjectsP ,lastCurrentIndexWithSklad , currentIndexWithSklad ,true);
	}
	
	
	/**
	 * Updates the property rows of [last, current); the previous split row at last is skipped.
	 */
	private void updateProperties ( ArrayList <PrzesuwanaPosesja> myObjectsP ,  int last , int current , boolean last_entry )
	{
		// For the final range, step past the split row at last; the loop below skips any other
		// split row in a range too.
		if (last_entry==true && last>0){last = last+1;}

		String currentSklad="";
		// Only the final call has current equal to size, so only it leaves currentSklad empty.
		if (current<myObjectsP.size()){currentSklad=myObjectsP.get(current).getKursID();}
		
		
		Uri allTitles = ProviderMD.PosesjeTMD.CONTENT_URI;
		ContentResolver cr = mainContext.getContentResolver();
		
		 ContentValues values = new ContentValues();
		 for ( int i=last;i<current;i++)
		 {
			 PrzesuwanaPosesja przesuwanaPosesja=new PrzesuwanaPosesja();
			 przesuwanaPosesja=myObjectsP.get(i);
			 if (checkIfSkladowanie(przesuwanaPosesja)) continue;
			 String sqlID=przesuwanaPosesja.getPosesjeID();
			 
			 values.clear();
			 if (last_entry==true)
			 {
				 values.put(("id_kursu2"),"");
			 }
			 else
			 {
				 
				 values.put(("id_kursu2"),currentSklad);
			 }
			 // One update per row, matched by its posesje id against _id.
			 cr.update(allTitles, values, "_id = ?", new String[]{sqlID});
			 
		 }
		
	}
	
	
	/**
	 * Any exception from getCzySklad, such as a null element, counts as not a split row.
	 */
	private boolean checkIfSkladowanie(PrzesuwanaPosesja przesuwanaPosesja) {
		int pom = 0;
		try {pom=przesuwanaPosesja.getCzySklad();}
		catch(Exception e){return false;}
		if (pom==1){return true;}else{return false;}
	}
}
