/*
 * Reads and writes the two tables that CDBOpenHelper creates: per-item rows in cidinfo (cno,
 * state, percent) and per-thread byte counts in threaddone (path, thid, done). Each method calls
 * helper.getWritableDatabase(), which SQLiteOpenHelper caches after the first open, and runs one
 * parameterized statement. update and the threaddone update and delete methods are synchronized on
 * the DAO instance, so download threads sharing one DAO write one at a time. A cno row must be
 * inserted before update can change it, because UPDATE matches no rows otherwise; query returns
 * null for an absent cno.
 */
package zentera;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ZenteRaDao {

    private CDBOpenHelper helper;

    public ZenteRaDao(Context context){
        helper = new CDBOpenHelper(context);
    }

    public void insert(ZenteRa info){
        SQLiteDatabase db = helper.getWritableDatabase();
        // cno is the PRIMARY KEY, so inserting an existing cno makes execSQL throw an
        // SQLException.
        db.execSQL("INSERT INTO cidinfo(cno , state , percent) VALUES(?, ?, ?)"
                , new Object[]{info.getCno(), info.getState(), info.getPercent()});
    }

    public void delete(int cno){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("DELETE FROM cidinfo WHERE cno=?", new Object[]{cno});
    }

    public synchronized void update(ZenteRa info){
        SQLiteDatabase db = helper.getWritableDatabase();
        // If no row has this cno, the statement succeeds and changes nothing.
        db.execSQL("UPDATE cidinfo SET state=?, percent=? WHERE cno=? "
        , new Object[]{info.getState(), info.getPercent(), info.getCno()});
    }

    public ZenteRa query(int cno){
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT cno, state , percent FROM cidinfo WHERE cno=? "
        , new String[]{String.valueOf(cno)});
        ZenteRa cidata = null;
        // The primary key allows at most one matching row, so only the first row is read.
        if(cursor.moveToNext()){
            cidata = new ZenteRa(cursor.getInt(0), cursor.getInt(1) , cursor.getInt(2));
        }
        cursor.close();
        return cidata;
    }

    public synchronized int getThreadDone(String path , int thid){
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT path, thid, done FROM threaddone WHERE " +
                "path=? AND thid=?"
                , new String[]{path, String.valueOf(thid)});
        // -1 is returned when no (path, thid) row exists, which keeps it distinct from a real
        // count of 0.
        int done = -1;
        if(cursor.moveToNext()){
            done = cursor.getInt(2);
        }
        cursor.close();
        return done;
    }

    public void insertThreadDone(String path , int thid , int done){
        SQLiteDatabase db = helper.getWritableDatabase();
        // The composite key (path, thid) makes a second insert for the same pair throw.
        db.execSQL("INSERT INTO threaddone(path, thid, done) VALUES(?, ?, ?)"
        , new Object[]{path, thid, done});
    }

    public synchronized void updateThreadDone(String path , int thid , int done){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("UPDATE threaddone SET done=? WHERE path=? AND thid=?"
                , new Object[]{done, path, thid});
    }

    public synchronized void delete(String path , int thid){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("DELETE FROM threaddone WHERE path=? AND thid=?"
                , new Object[]{path, thid});
    }

    /**
     * 下载出现问题删除本次下载的所有线程所有关于这个下载路径的数据
     */
    public synchronized void deleteAllThreadError(String path){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("DELETE FROM threaddone WHERE path=?"
                , new Object[]{path});
    }

    /**
     * 下载结束删除表中所有下载线程记录
     */
    public synchronized void deleteAllThreadDone(String path , long fileLen){
        SQLiteDatabase db = helper.getWritableDatabase();
        // SUM yields one row even when nothing matches, with a NULL value that getInt reads as 0.
        Cursor cursor = db.rawQuery("SELECT SUM(done) FROM threaddone WHERE path=?",
                new String[]{path});
        if(cursor.moveToNext()){
            int done = cursor.getInt(0);
            // The comparison only decides whether to log; the rows for the path are deleted either
            // way.
            if(done == fileLen){
                System.out.println("下载结束删除所有下载线程记录");
            }
            db.execSQL("DELETE FROM threaddone WHERE path=? "
                    , new Object[]{path});
        }
        cursor.close();
    }

}
