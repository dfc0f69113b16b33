/*
 * Turns an array of Document objects into list rows, showing each document's description and fgnr
 * text, plus an OK icon when its status is 1.
 */
package app.alternative2.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaria.sepiav3.R;
import com.dravaria.sepiav3.model.Document;

public class DocumentAdapter extends ArrayAdapter<Document> {

    private final Context context;
    private final Document[] values;

    public DocumentAdapter(Context context, Document[] values) {
        super(context, R.layout.document_list, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row starts
        // from a fresh layout.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.vehicle_list, parent, false);
        TextView textViewDesc = (TextView) rowView.findViewById(R.id.vehicle_text_desc);
        TextView textViewFgnr = (TextView) rowView.findViewById(R.id.vehicle_text_fgnr);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.vehicle_img);
        textViewDesc.setText(values[position].desc);
        textViewFgnr.setText(values[position].fgnr);
        Document lastDoc = values[position];
        // Only status 1 sets an image; any other status leaves the image view as the inflated
        // layout defines it.
        if (lastDoc.status == 1) {
            imageView.setImageResource(R.drawable.okicon);
        }
        return rowView;
    }

}
