/*
 * Builds one list row per circle-check category, filling its id, title and notes and wiring the
 * defect views that the row layout already contains. For each defect it takes the part of the
 * defect code from the '.' onward, finds the layout's placeholder views tagged with that suffix,
 * fills and shows them, and retags them with the category id. The caller supplies the click and
 * check listeners, and every row shares them. When a form is given, it receives the row after each
 * defect is wired. A recycled view is never reused: each call inflates a fresh row.
 */
package ca.miralin.adaptor.CircleCheckAdapters;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.miralin.API_Miralin.model.CircleCheckCategories;
import ca.miralin.R;
import ca.miralin.fragments.Tools_fragment.Circle_check.CircleCheckForm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.helper.StringUtil;
import org.xml.sax.XMLReader;

public class CircleCheckFormAdapter extends ArrayAdapter<CircleCheckCategories> {

    private Context mContext;
    /**
     * Row layout used for both list and drop-down rows; it must hold the tagged placeholder views
     * looked up in getCustomView.
     */
    private static final int RESSOURCE = R.layout.list_rds_form_item;
    private ArrayList<CircleCheckCategories> categories;
    private CircleCheckFormAdapter circleCheckItemAdapter;
    private ArrayList<String> selectedVehicle = new ArrayList<>();
    private View.OnClickListener titleClickedListener;
    private View.OnClickListener blockClickListener;
    private CompoundButton.OnCheckedChangeListener checkChangeListener;
    private boolean threeDotsShown;
    private ListView listView;
    private boolean isClicked;
    private boolean isFromView = false;
    /**
     * May be null; when it is null, the per-defect hand-off to the form is skipped.
     */
    private final CircleCheckForm circleCheckForm;
    /**
     * These hold the warning-icon tags of the most recently built row only, because every
     * getCustomView call overwrites them.
     */
    private String warning;
    private String redWarning;
    private final int listId;

    public CircleCheckFormAdapter(Context context, List<CircleCheckCategories> items,
                                  View.OnClickListener listener, View.OnClickListener blockClickListener,
                                  CompoundButton.OnCheckedChangeListener cbListener, ListView listView, CircleCheckForm circleCheckForm, int listId) {

        super(context, RESSOURCE, items);
        mContext = context;
        // The list passed in must really be an ArrayList or this cast throws. ArrayAdapter keeps
        // the same list reference, so this field and the adapter see the same items.
        this.categories = (ArrayList<CircleCheckCategories>) items;
        this.circleCheckItemAdapter = this;
        this.titleClickedListener = listener;
        this.blockClickListener = blockClickListener;
        this.checkChangeListener = cbListener;
        this.listView = listView;
        this.circleCheckForm = circleCheckForm;
        this.listId = listId;
    }

    /**
     * Drop-down rows and normal rows share one layout and one build path.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {


        View row;
        // Only the null branch builds content. The else branch calls back here with null, so a
        // recycled convertView is discarded and a new row is inflated each time.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the ListView attaches the returned row itself.
            row = inflater.inflate(RESSOURCE, parent, false);
            holder.mCategory = categories.get(position);

            holder.mTitleView = (TextView) row.findViewById(R.id.title);
            holder.mIdView = (TextView) row.findViewById(R.id.id_tittle_id);
            holder.mNotes = (TextView) row.findViewById(R.id.id_notes);

            holder.mTitleView.setText(holder.mCategory.getName());

            holder.mIdView.setText(holder.mCategory.getId() + ".");

            // A line separator is appended after each note, so notes "A" and "B" give "A\nB\n".
            // With no notes, the view keeps the visibility set in the layout.
            if(holder.mCategory.getNotes().size()>0){

                Iterator itr = holder.mCategory.getNotes().iterator();
                String key = "";
                while (itr.hasNext()) {
                    key = key + itr.next() + System.getProperty("line.separator");
                }
                holder.mNotes.setText(key);
                holder.mNotes.setVisibility(View.VISIBLE);

            }

            holder.mTitleView.setOnClickListener(titleClickedListener);
            holder.mIdView.setOnClickListener(titleClickedListener);
            // Icon tags end with the category id, so id 5 gives "check_warning_imgView5". The null
            // checks let layouts without these icons still build.
            warning = "check_warning_imgView" + holder.mCategory.getId();
            holder.warning_imvView = (ImageView) row.findViewById(R.id.check_warning_imgView);
            if (holder.warning_imvView != null) {
                holder.warning_imvView.setTag(warning);

            }
            redWarning = "check_warning_red_imgView" + holder.mCategory.getId();
            holder.warning_red_imvView = (ImageView) row.findViewById(R.id.check_warning_red_imgView);
            if (holder.warning_red_imvView != null) {
                holder.warning_red_imvView.setTag(redWarning);

            }


            // Each defect fills placeholder views that already exist in the row layout. If a
            // defect has no matching views, it throws inside the try and is skipped, and later
            // defects are still processed.
            for (int i = 0; i < holder.mCategory.getDefects().size(); i++) {
                String cat = "";
                String rep = "";
                String id = "";
                String txt = "";
                String checkBoxTag = "";
                String commentTag = "";


                try {
                // The suffix starts at the first '.', so for code "12.3" index is 2 and the suffix
                // is ".3". A code without '.' gives index -1, charAt then throws, and the catch
                // skips that defect.
                int index = holder.mCategory.getDefects().get(i).getCode().indexOf('.');

                // cat gathers the digits just before the dot. For "12.3", length 4 > 3 and '1' is
                // numeric, so cat becomes "12"; for "2.1", only "2" is taken.
                if (holder.mCategory.getDefects().get(i).getCode().length() > 3 && StringUtil.isNumeric(String.valueOf((holder.mCategory.getDefects().get(i).getCode().charAt(index - 2))))) {
                    cat = cat + String.valueOf((holder.mCategory.getDefects().get(i).getCode().charAt(index - 2)));
                }
                cat = cat + String.valueOf((holder.mCategory.getDefects().get(i).getCode().charAt(index - 1)));
                String defectSuffix = holder.mCategory.getDefects().get(i).getCode().substring(index);
                // For suffix ".3" the placeholder tags looked up are "report.3", ".3_txtView",
                // "cbx.3" and "tev_comment_cbx.3".
                rep = "report" + defectSuffix;
                id = defectSuffix;
                txt = defectSuffix + "_txtView";
                checkBoxTag = "cbx" + defectSuffix;
                commentTag = "tev_comment_cbx" + defectSuffix;

                    // The title listener is reattached to the row container for every defect, so
                    // tapping the row body acts like tapping the title.
                    RelativeLayout layout_row = (RelativeLayout) row.findViewWithTag("list_item");
                    layout_row.setOnClickListener(titleClickedListener);

                    // For category 5, the report view is tagged "report_5.3" and then finally
                    // "5report.3". After that, the generic tag "report.3" no longer matches this
                    // view.
                    TextView mReportCodeView = (TextView) row.findViewWithTag(rep);
                    mReportCodeView.setTag("report" + "_" + holder.mCategory.getId() + defectSuffix);
                    mReportCodeView = (TextView) row.findViewWithTag("report" + "_" + holder.mCategory.getId() + defectSuffix);
                    mReportCodeView.setText(holder.mCategory.getDefects().get(i).getCode());
                    mReportCodeView.setVisibility(View.VISIBLE);
                    mReportCodeView.setOnClickListener(blockClickListener);
                    mReportCodeView.setTag(holder.mCategory.getId() + rep);



                    // For category 5 and suffix ".3", the intermediate and final tags are the same
                    // string, "5.3_txtView".
                    TextView mTextView = (TextView) row.findViewWithTag(txt);
                    mTextView.setTag(holder.mCategory.getId() + id + "_txtView");
                    mTextView = (TextView) row.findViewWithTag(holder.mCategory.getId() + id + "_txtView");


                    // Below API 23 the defect HTML is parsed without a tag handler. From API 23
                    // on, MyTagHandler renders list items as indented bullets or numbers.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                        mTextView.setText(Html.fromHtml(holder.mCategory.getDefects().get(i).getText()));
                    } else {
                        String html = holder.mCategory.getDefects().get(i).getText();
                        // A fresh handler per defect restarts ordered-list numbering at 1 for each
                        // defect text.
                        MyTagHandler myTagHandler = new MyTagHandler();
                        mTextView.setText(Html.fromHtml(html, null, myTagHandler));
                    }


                    mTextView.setVisibility(View.VISIBLE);
                    mTextView.setOnClickListener(blockClickListener);

                    mTextView.setTag(holder.mCategory.getId() + txt);


                    // The checkbox ends up tagged "cbx5.3" for category 5. Every checkbox shares
                    // one check listener, so this tag is the only per-defect data this code
                    // attaches to it.
                    CheckBox mCheckBox = (CheckBox) row.findViewWithTag(checkBoxTag);
                    mCheckBox.setTag("cbx" + holder.mCategory.getId() + defectSuffix);

                    mCheckBox = (CheckBox) row.findViewWithTag("cbx" + holder.mCategory.getId() + defectSuffix);
                    mCheckBox.setOnCheckedChangeListener(checkChangeListener);
                    mCheckBox.setVisibility(View.VISIBLE);


                    mCheckBox.setTag("cbx" + holder.mCategory.getId() + defectSuffix);


                    // The comment field is only retagged, to "tev_comment_cbx5.3" for category 5.
                    // It gets no listener, and its visibility stays as set in the layout.
                    EditText mCommentView = (EditText) row.findViewWithTag(commentTag);
                    mCommentView.setTag("tev_comment_cbx" + holder.mCategory.getId() + defectSuffix);
                    mCommentView = (EditText) row.findViewWithTag("tev_comment_cbx" + holder.mCategory.getId() + defectSuffix);
                    mCommentView.setTag("tev_comment_cbx" + holder.mCategory.getId() + defectSuffix);
                    // Runs after the retagging, so the form sees category-specific tags. It is
                    // called once per successfully wired defect, each time with the whole row.
                    if (circleCheckForm!=null) {
                        circleCheckForm.setCheckedDefect(row);
                    }


                } catch (Exception x) {
                    // A defect whose code is malformed or whose views are missing from the layout is skipped
                }
            }


        } else {
            row = getCustomView(position, null, parent);
            ViewHolder holder = (ViewHolder) row.getTag();

        }

        return row;
    }


    /**
     * handleTag fires on both the opening and the closing tag. first flips on every li, so text is
     * appended only on the first call of each pair.
     */
    public class MyTagHandler implements Html.TagHandler {
        boolean first = true;
        String parent = null;
        /**
         * Next ordered-list number; nothing resets it, so a second ol in the same text keeps
         * counting from where the first ended.
         */
        int index = 1;

        @Override
        public void handleTag(boolean opening, String tag, Editable output,
                              XMLReader xmlReader) {

            if (tag.equals("ul")) parent = "ul";
            else if (tag.equals("ol")) parent = "ol";

            if (tag.equals("li")) {
                if (parent.equals("ul")) {
                    if (first) {
                        output.append("\n\t\u2022");

                        first = false;
                    } else {
                        first = true;
                    }
                } else {
                    if (first) {
                        // For <ol><li>a</li><li>b</li></ol>: the opening li appends "\n\t1. " and
                        // index becomes 2, the closing li resets first, and the next opening li
                        // appends "\n\t2. ".
                        output.append("\n\t"+index+". ");

                        first = false;
                        index++;
                    } else {
                        first = true;
                    }
                }

            }
        }
    }


    /**
     * Holds one row's views while the row is filled. It is never stored on the row, so it lives
     * only for a single getCustomView call.
     */
    private class ViewHolder {

        private TextView mIdView;
        private TextView mTitleView;

        public TextView mNotes;
        private EditText mCommentView;
        private TextView mReportCodeView;
        private TextView mTextView;
        private CheckBox mCheckBox;
        private CircleCheckCategories mCategory;
        public ImageView warning_imvView;
        public ImageView warning_red_imvView;
    }


    public void setClicked() {
        isClicked = true;
    }

}
