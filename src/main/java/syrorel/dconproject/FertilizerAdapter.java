package syrorel.dconproject;
// Placeholder while the class is written.
import java.util.ArrayList;
public class FertilizerAdapter extends android.widget.BaseAdapter {
public FertilizerAdapter(android.content.Context c, ArrayList<String> a, ArrayList<String> b, ArrayList<String> d, String m, ArrayList<String> t, Integer f, Integer r){}
public void reload(){}
public int getCount(){return 0;} public Object getItem(int i){return null;} public long getItemId(int i){return 0;} public android.view.View getView(int i, android.view.View v, android.view.ViewGroup p){return null;}
}
