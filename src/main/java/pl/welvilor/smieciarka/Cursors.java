/*
 * Column readers that return an empty string or zero in place of throwing when the cursor is null
 * or empty, or the read fails.
 */
package pl.welvilor.smieciarka;

import android.database.Cursor;

public class Cursors {
	 public String getStringFromCursor(Cursor c,String field) {
		 String s="";
		 if  (checkCursor(c)) {  
			 try  {
				 // A missing column gives index -1, so the read throws and is caught, leaving the
				 // empty string.
				 s=c.getString(c.getColumnIndex(field));
				 if (s==null) s="";
			 } catch (Exception e) {  }
		 }
		 // Trimmed result, so " AB1 " becomes "AB1".
		 return s.trim();  
	 }
	 
	 public Integer getIntFromCursor(Cursor c, String field) {
		 Integer x=0;
		 if  (checkCursor(c)) {  
			 try  {
				 x=c.getInt(c.getColumnIndex(field));
			 } catch (NullPointerException e) {  x=0;
			 } catch (Exception e) {  x=0;
			 }
		 }
		 return x;  
	 }

	 public Double getDoubleFromCursor(Cursor c,String field) {
		 Double x=0d;
		 if  (checkCursor(c)) {  
			 try  {
				 x=c.getDouble(c.getColumnIndex(field));
			 } catch (NullPointerException e) {  x=0d;
			 } catch (Exception e) {  x=0d;
			 }
		 }
		 return x;  
	 }

	 /**
	  * True only for a non-null cursor with at least one row; the current position is not checked.
	  */
	 public boolean checkCursor(Cursor c) {
		 boolean isOK=false; 
		 if  (c != null) {  
			 try  {
				if (c.getCount()>0) isOK=true;
			 } catch (NullPointerException e) {  isOK=false;
			 } catch (Exception e) {  isOK=false;
			 }
		 }
		 return isOK;  
	 }

}
