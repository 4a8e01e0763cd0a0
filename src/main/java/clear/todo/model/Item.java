/*
 * Maps rows of the items table through ActiveAndroid, with columns for title, tag, body, status,
 * ten text data slots, ten float review slots, and path, photo, time and folder strings. Its one
 * method renders an item as label:value lines and takes the labels from SharedPreferences, so
 * changing a preference renames or hides a slot. Body and status lines always appear. Each data or
 * review line appears only when both its label and its value are set, checked slot by slot in
 * numeric order.
 */
package clear.todo.model;

import android.content.Context;
import android.content.SharedPreferences;

import clear.todo.R;
import clear.todo.util.S;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "items") 
public class Item extends Model implements Serializable{
    @Column(name = "guid") public String guid;
    @Column(name = "title") public String title;
    @Column(name = "tag") public String tag;
    @Column(name = "body") public String body;
    /**
     * Stored as an int and always written by toString, whatever its value.
     */
    @Column(name = "status") public int status;
    /**
     * The text slots data1 to data10 are optional; toString skips any that are null or empty.
     */
    @Column(name = "data1") public String data1;
    @Column(name = "data2") public String data2;
    @Column(name = "data3") public String data3;
    @Column(name = "data4") public String data4;
    @Column(name = "data5") public String data5;
    @Column(name = "data6") public String data6;
    @Column(name = "data7") public String data7;
    @Column(name = "data8") public String data8;
    @Column(name = "data9") public String data9;
    @Column(name = "data10") public String data10;
    /**
     * The review slots review1 to review10 are floats; toString skips values of 0 or below, so 0
     * also serves as no rating.
     */
    @Column(name = "review1") public float review1;
    @Column(name = "review2") public float review2;
    @Column(name = "review3") public float review3;
    @Column(name = "review4") public float review4;
    @Column(name = "review5") public float review5;
    @Column(name = "review6") public float review6;
    @Column(name = "review7") public float review7;
    @Column(name = "review8") public float review8;
    @Column(name = "review9") public float review9;
    @Column(name = "review10") public float review10;
    @Column(name = "path") public String path;
    @Column(name = "photo") public String photo;
    @Column(name = "time") public String time;
    @Column(name = "folder") public String folder;
    
    /**
     * ActiveAndroid builds instances through this no-argument constructor when loading rows.
     */
    public Item() {}


	// SharedPreferencesの表題設定に従い、文字列として必要情報を取得
    public String toString(SharedPreferences pref_ , Context context_){
    	StringBuilder str = new StringBuilder();

		// Body..常に表示
    	str.append(context_.getString(R.string.body_item) + ":" + body + "\n");
		// Status 常に表示
        str.append(context_.getString(R.string.status_item) + ":" + S.getStatus(context_, status) + "\n");
		// 表題：データ1 データがある場合のみ
        if (!"".equals(pref_.getString("data1", context_.getString(R.string.data1_item_def))) &&
        		data1!=null &&!"".equals(data1)){
        	str.append(pref_.getString("data1",context_.getString(R.string.data1_item_def)) + ":" + data1 + "\n");
        }
        if (!"".equals(pref_.getString("data2", context_.getString(R.string.data2_item_def))) &&
        		data2!=null &&!"".equals(data2)){
        	str.append(pref_.getString("data2",context_.getString(R.string.data2_item_def)) + ":" + data2 + "\n");
        }
        if (!"".equals(pref_.getString("data3", context_.getString(R.string.data3_item_def))) &&
        		data3!=null &&!"".equals(data3)){
        	str.append(pref_.getString("data3",context_.getString(R.string.data3_item_def)) + ":" + data3 + "\n");
        }
        if (!"".equals(pref_.getString("data4", context_.getString(R.string.data4_item_def))) &&
        		data4!=null &&!"".equals(data4)){
        	str.append(pref_.getString("data4",context_.getString(R.string.data4_item_def)) + ":" + data4 + "\n");
        }
        if (!"".equals(pref_.getString("data5", context_.getString(R.string.data5_item_def))) &&
        		data5!=null &&!"".equals(data5)){
        	str.append(pref_.getString("data5",context_.getString(R.string.data5_item_def)) + ":" + data5 + "\n");
        }
        if (!"".equals(pref_.getString("data6", context_.getString(R.string.data6_item_def))) &&
        		data6!=null &&!"".equals(data6)){
        	str.append(pref_.getString("data6",context_.getString(R.string.data6_item_def)) + ":" + data6 + "\n");
        }
        if (!"".equals(pref_.getString("data7", context_.getString(R.string.data7_item_def))) &&
        		data7!=null &&!"".equals(data7)){
        	str.append(pref_.getString("data7",context_.getString(R.string.data7_item_def)) + ":" + data7 + "\n");
        }
        if (!"".equals(pref_.getString("data8", context_.getString(R.string.data8_item_def))) &&
        		data8!=null &&!"".equals(data8)){
        	str.append(pref_.getString("data8",context_.getString(R.string.data8_item_def)) + ":" + data8 + "\n");
        }
        if (!"".equals(pref_.getString("data9", context_.getString(R.string.data9_item_def))) &&
        		data9!=null &&!"".equals(data9)){
        	str.append(pref_.getString("data9",context_.getString(R.string.data9_item_def)) + ":" + data9 + "\n");
        }
        if (!"".equals(pref_.getString("data10", context_.getString(R.string.data10_item_def))) &&
        		data10!=null &&!"".equals(data10)){
        	str.append(pref_.getString("data10",context_.getString(R.string.data10_item_def)) + ":" + data10 + "\n");
        }
		// 表題：レビュー1 データがある場合のみ
        if (!"".equals(pref_.getString("review1", context_.getString(R.string.review1_item_def))) && review1>0f){
        	str.append(pref_.getString("review1",context_.getString(R.string.review1_item_def)) + ":" + S.to_rate(review1) + "\n");
        }
        if (!"".equals(pref_.getString("review2", context_.getString(R.string.review2_item_def))) && review2>0f){
        	str.append(pref_.getString("review2",context_.getString(R.string.review2_item_def)) + ":" + S.to_rate(review2) + "\n");
        }
        if (!"".equals(pref_.getString("review3", context_.getString(R.string.review3_item_def))) && review3>0f){
        	str.append(pref_.getString("review3",context_.getString(R.string.review3_item_def)) + ":" + S.to_rate(review3) + "\n");
        }
        if (!"".equals(pref_.getString("review4", context_.getString(R.string.review4_item_def))) && review4>0f){
        	str.append(pref_.getString("review4",context_.getString(R.string.review4_item_def)) + ":" + S.to_rate(review4) + "\n");
        }
        if (!"".equals(pref_.getString("review5", context_.getString(R.string.review5_item_def))) && review5>0f){
        	str.append(pref_.getString("review5",context_.getString(R.string.review5_item_def)) + ":" + S.to_rate(review5) + "\n");
        }
        if (!"".equals(pref_.getString("review6", context_.getString(R.string.review6_item_def))) && review6>0f){
        	str.append(pref_.getString("review6",context_.getString(R.string.review6_item_def)) + ":" + S.to_rate(review6) + "\n");
        }
        if (!"".equals(pref_.getString("review7", context_.getString(R.string.review7_item_def))) && review7>0f){
        	str.append(pref_.getString("review7",context_.getString(R.string.review7_item_def)) + ":" + S.to_rate(review7) + "\n");
        }
        if (!"".equals(pref_.getString("review8", context_.getString(R.string.review8_item_def))) && review8>0f){
        	str.append(pref_.getString("review8",context_.getString(R.string.review8_item_def)) + ":" + S.to_rate(review8) + "\n");
        }
        if (!"".equals(pref_.getString("review9", context_.getString(R.string.review9_item_def))) && review9>0f){
        	str.append(pref_.getString("review9",context_.getString(R.string.review9_item_def)) + ":" + S.to_rate(review9) + "\n");
        }
        if (!"".equals(pref_.getString("review10", context_.getString(R.string.review10_item_def))) && review10>0f){
        	str.append(pref_.getString("review10",context_.getString(R.string.review10_item_def)) + ":" + S.to_rate(review10) + "\n");
        }

		// Lines come in a fixed order: body, status, data1 to data10, then review1 to review10.
		// Every line ends in a newline, and the result is never empty because the body and status
		// lines are always present.
		return str.toString();
    }

	
}
