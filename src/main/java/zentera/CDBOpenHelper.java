/*
 * Creates the SQLite file "download.db" with two tables: cidinfo, one row per cno holding a state
 * and a percent, and threaddone, one row per (path, thid) pair holding a done count. exportDB
 * copies that database file byte for byte to a directory on external storage.
 */
package zentera;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.widget.Toast;

import com.XHZ;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class CDBOpenHelper extends SQLiteOpenHelper {
    public CDBOpenHelper(Context context) {
        // Schema version 1 with an empty onUpgrade, so raising this number would leave existing
        // tables unchanged.
        super(context, "download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cidinfo(" +
                "cno INTEGER, " +
                "state INTEGER , " +
                "percent INTEGER, PRIMARY KEY(cno))");

        db.execSQL("CREATE TABLE threaddone(path " +
                "VARCHAR(1024), thid INTEGER, done INTEGER, PRIMARY KEY(path, thid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static void exportDB(Context context){
        //导出db到SD卡下
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if(sd.canWrite()) {
                // Resolved under Environment.getDataDirectory(); java.io.File collapses the
                // doubled separators into single ones.
                String currentDBPath ="//data//"+context.getPackageName()+"//databases//download.db";
                String backupDBPath = XHZ.DEV_EXTERNAL_SAVE_DIR + "download.db";
                File currentDB = new File(data, currentDBPath);
                // Returns without copying when the database has not been created yet, which
                // happens only after the first getWritableDatabase call.
                if(!currentDB.exists()){
                    return;
                }
                File backupDB = new File(backupDBPath);
                // Try-with-resources closes both channels even if the transfer throws;
                // FileOutputStream truncates any earlier backup first.
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
            }
        } catch (Exception e) {
            // Any failure, including an unwritable target, is reported only as a toast and is not
            // rethrown.
            Toast.makeText(context,e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
