/*
 * Reads and writes Profile rows through the content provider at
 * UsersProfileDB.AuthenticationInfo.CONTENT_URI, using the Context given at construction. insert
 * and update copy both Profile fields into ContentValues under the Profile column names, query
 * reads them back into a Profile, and delete removes rows. Every call goes to the resolver with a
 * null where clause.
 */
package com.elrevio.MusicCupid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ProfileData {
	
	private Context mContext;

	public ProfileData(Context context) {
		mContext = context;
	}
	
	public void insert(Profile data){
		System.out.println(" ProfileData -- insert");

		ContentValues values = new ContentValues();
		values.put(Profile.COL_msisdn, data.getMSISDN());
		values.put(Profile.COL_expireddate, data.getExpiredDate());
		
		mContext.getContentResolver().insert(UsersProfileDB.AuthenticationInfo.CONTENT_URI, values);
	}
	
	public void delete(String selection,String selectionArgs){
		System.out.println(" ProfileData -- delete");
		
		Uri myUri = UsersProfileDB.AuthenticationInfo.CONTENT_URI;  
		mContext.getContentResolver().delete(myUri, null, null);
		
	}
	
	public final List<Profile> query(String selection,String selectionArgs){
		System.out.println(" ProfileData -- query");
		
		Cursor cur = null;
		String[] projection = new String[]{
						Profile.COL_msisdn,
						Profile.COL_expireddate};
		
		String sortOder = null;
		String whereClause = null;
		String[] whereArgs = null;
		
		Uri myUri = UsersProfileDB.AuthenticationInfo.CONTENT_URI;
		
	    try{
	    	// A null cursor makes getCount throw, and the catch turns that into a null result, the
	    	// same as an empty table.
	    	cur = mContext.getContentResolver().query(myUri,projection,whereClause,whereArgs,sortOder);
	    
			List<Profile> list = new ArrayList<Profile>();
			// Only the first row is read, so a non-null result holds exactly one Profile.
			if(cur.getCount() > 0){
				cur.moveToFirst();
				Profile d = new Profile();
				d.setMSISDN(cur.getString(cur.getColumnIndex(Profile.COL_msisdn)));
				d.setExpiredDate(cur.getString(cur.getColumnIndex(Profile.COL_expireddate)));
				list.add(d);
				
				if(list.size() > 0){
				System.out.println("getMSISDN :"+list.get(0).getMSISDN());
				System.out.println("getExpiredDate :"+list.get(0).getExpiredDate());
				
				}
				cur.close();
				return list;
			}
			cur.close();
			
	    } catch(Exception e){
			System.out.println(" ProfileData -- query === error ---cur.close()");
			System.out.println(e.getMessage());

		}
		// no row found or query failed
		return null;
	}
	
	public void update(Profile data){
		System.out.println(" ProfileData -- update");
  
		ContentValues values = new ContentValues();
		values.put(Profile.COL_msisdn, data.getMSISDN());
		values.put(Profile.COL_expireddate, data.getExpiredDate());
		
		String whereClause = null;
		String[] whereArgs = null;
		
		Uri myUri = UsersProfileDB.AuthenticationInfo.CONTENT_URI;
		// With a null where clause, which rows change is left to the provider behind the URI.
		mContext.getContentResolver().update(myUri,values,whereClause,whereArgs);
	}
	

}
