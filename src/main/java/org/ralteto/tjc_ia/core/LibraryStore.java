/*
 * Keeps app-wide static state: the database helper, plus the favorite hymns and playlist sermons
 * loaded from the database, which the adapters share by reference. loadFromDatabase fills both
 * lists from the favorites and playlist tables, and the contains methods scan a list by id.
 */
package org.ralteto.tjc_ia.core;

import android.database.Cursor;

import java.util.ArrayList;

import org.ralteto.tjc_ia.DatabaseHelper;

public class LibraryStore{
	public static ArrayList<Hymn> favorites = new ArrayList<Hymn>();
	public static ArrayList<Sermon> playlist = new ArrayList<Sermon>();
	public static DatabaseHelper database;
	public static int version;
	
	
	/**
	 * Appends rows to the existing lists without clearing them, skips a table with no rows, and
	 * closes db after both reads.
	 */
	public static void loadFromDatabase(DatabaseHelper db){
		if (db.countRows("favorites")>0){

			Cursor c = db.getAllRows("favorites");
			for(c.moveToFirst();!c.isAfterLast();c.moveToNext()){
				Hymn add = new Hymn("","",0);
				// idx is read as text and parsed; a non-numeric value throws
				// NumberFormatException.
				add.index 	= Integer.parseInt(c.getString(c.getColumnIndex("idx")));
				add.title 		= c.getString(c.getColumnIndex("name"));
				add.hymnId 	= c.getString(c.getColumnIndex("hymnid"));
				favorites.add(add);
			}
			c.close();
		}
		if (db.countRows("playlist")>0 ){

			Cursor c = db.getAllRows("playlist");
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				Sermon add = new Sermon();

				add.id = c.getString(c.getColumnIndex("sID"));
				add.title = c.getString(c.getColumnIndex("name"));
				add.author = c.getString(c.getColumnIndex("author"));
				add.church = c.getString(c.getColumnIndex("church"));
				add.url = c.getString(c.getColumnIndex("URL"));
				add.type = c.getString(c.getColumnIndex("type"));
				add.videoId = c.getString(c.getColumnIndex("videoID"));
				add.downloaded = c.getString(c.getColumnIndex("downloaded"));

				playlist.add(add);
			}
			c.close();
		}
		db.close();
	}

	
	/**
	 * Compares the given hymn id with each hymn's id.
	 */
	public static boolean containsHymn(ArrayList<Hymn> ls, String hymnID){
        for(Hymn object : ls) 
            if(object.getHymnId().equals(hymnID)) 
                 return true;
        return false;
    }
	
	/**
	 * Linear scan comparing each sermon's id with equals; an empty list gives false.
	 */
	public static boolean containsSermon(ArrayList<Sermon> ls, String sID){
        for(Sermon object : ls) {
            if (object.id.equals(sID))
                return true;
        }
        return false;
    }

}
