/*
 * A full-screen list for picking one GPS odometer from the supplied list; it reports the chosen
 * position to GPSOdoDialogListener and then closes. The content is built in the constructor, so an
 * empty list is handled at once. In that case an ErrorDialog with an error code is shown instead
 * of the list, and the overridden show then does nothing.
 */
package ca.miralin.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.R;
import ca.miralin.adaptor.GPSOdoAdaptor;

import java.util.ArrayList;

public class GPSOdoDialog extends Dialog
{
	private String tag = GPSOdoDialog.class.getSimpleName();
	
	private ArrayList<GPSOdo> gpsList;
	private Context context;
	private GPSOdoDialogListener listener;
	private String title;
	private boolean autoChoose;
	
	
	public GPSOdoDialog(Context context, ArrayList<GPSOdo> gpsList, String title)
	{
		super(context,android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		this.context = context;
		this.title = title;
		this.gpsList = gpsList;
		setDialogContent();
		
	}
	
	private void setDialogContent()
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_gpsodo_list);
		this.setCanceledOnTouchOutside(true);
		// Applied after setCanceledOnTouchOutside, this leaves the dialog non-cancelable, so back
		// presses and outside touches do not close it and choosing an item is the way out.
		this.setCancelable(false);
		
		TextView titleTV = ((TextView)findViewById(R.id.gpsodo_list_title));
		titleTV.setText(title);
		
		if(gpsList.size()>0)
		{
			GPSOdoAdaptor adaptor = new GPSOdoAdaptor(context, R.layout.gpsodo_item, gpsList);
			ListView listView = ((ListView)findViewById(R.id.gpsodo_list));
			listView.setAdapter(adaptor);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long rowId) {
					// The position indexes gpsList as it was passed to the adaptor, and the
					// listener must be set before the user taps an item.
					listener.GPSOdoSelected(position);
					GPSOdoDialog.this.dismiss();
				}
			});
		}
		else
		{
			this.dismiss();
			String title = context.getString(R.string.error_title);
			Dialog dialog = new ErrorDialog(context, title, "E001\nAucun gps n'est configurer pour le compte de l'usag\ufffd");
			dialog.show();
		}
			
	}
	
    public void setGPSOdoDialogListener(GPSOdoDialogListener l)
    {
        listener = l;
    }

    @Override
    public void show()
    {
        // With an empty list only the ErrorDialog is shown.
        if(gpsList.size()>0)
        {
            super.show();
        }
    }

    public interface GPSOdoDialogListener
    {
    	public void GPSOdoSelected(int gpsOdoPosition);
    }

}
