/*
 * Shows the recipients of an EditRecipientsActivity as rows with an email or phone icon, a name, a
 * data line and a delete button. getView recycles rows through a BaseHolder kept as the row tag.
 * It sets rounded corners from the row's position so the list reads as one rounded block. It also
 * stores the bound recipient on the delete button so the click handler can pass that recipient
 * back to the activity's deleteRecipient.
 */
package com.dorvivo.ride.android.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.activities.EditRecipientsActivity;
import com.dorvivo.ride.android.api.response.AlertResponse;
import com.dorvivo.ride.android.components.RelativeLayoutRoundedCorner;
import com.fortysevendeg.commons.android.objetcs.BaseHolder;

import java.util.List;

public class RecipientAdapter extends BaseAdapter {

    /**
     * The activity serves as the inflation context, the source of resources and the handler for
     * deletions.
     */
    private EditRecipientsActivity editRecipientsActivity;
    private List<EditRecipientsActivity.Recipient> data;

    public RecipientAdapter(EditRecipientsActivity editRecipientsActivity, List<EditRecipientsActivity.Recipient> data) {
        this.data = data;
        this.editRecipientsActivity = editRecipientsActivity;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public EditRecipientsActivity.Recipient getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EditRecipientsActivity.Recipient item = data.get(position);
        BaseHolder baseHolder = null;
        if (convertView == null) {
            convertView = View.inflate(editRecipientsActivity, R.layout.recipient_row, null);
            baseHolder = new BaseHolder();
            baseHolder.addParameter("recipient_row_img", convertView.findViewById(R.id.recipient_row_img));
            baseHolder.addParameter("recipient_row_title", convertView.findViewById(R.id.recipient_row_title));
            baseHolder.addParameter("recipient_row_info", convertView.findViewById(R.id.recipient_row_info));

            Button delete = (Button) convertView.findViewById(R.id.recipient_row_btn_delete);
            // The listener is attached once per inflated row and reads the recipient from the
            // button's tag at click time. A recycled row therefore deletes whichever recipient it
            // was last bound to.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editRecipientsActivity.deleteRecipient((EditRecipientsActivity.Recipient) v.getTag());
                }
            });
            baseHolder.addParameter("recipient_row_btn_delete", delete);
            convertView.setTag(baseHolder);
        } else {
            baseHolder = (BaseHolder) convertView.getTag();
        }

        ((RelativeLayoutRoundedCorner) convertView).setBackgroundColor(editRecipientsActivity.getResources().getColor(R.color.background_app));
        // corner type depends on the row's place in the list
        int typeRounded = RelativeLayoutRoundedCorner.TYPE_CORNER_ROUNDED_NONE;
        // With 3 rows, position 0 gets TOP, position 2 gets BOTTOM and position 1 keeps NONE. A
        // single row gets ALL, since it is both first and last.
        if (getCount() == 1) {
            typeRounded = RelativeLayoutRoundedCorner.TYPE_CORNER_ROUNDED_ALL;
        } else if (position == 0) {
            typeRounded = RelativeLayoutRoundedCorner.TYPE_CORNER_ROUNDED_TOP;
        } else if (position == data.size() - 1) {
            typeRounded = RelativeLayoutRoundedCorner.TYPE_CORNER_ROUNDED_BOTTOM;
        }

        // A recycled row may carry a different corner type, so its frame is reset only when the
        // type changes, before the new type is set.
        if (((RelativeLayoutRoundedCorner) convertView).getTypeRoundedSelected() != typeRounded)
            ((RelativeLayoutRoundedCorner) convertView).resetFrame();
        ((RelativeLayoutRoundedCorner) convertView).setTypeRoundedSelected(typeRounded);

        if (item.alertType == AlertResponse.AlertType.EMAIL) {
            baseHolder.getImageView("recipient_row_img").setImageResource(R.drawable.common_icon_email);
        } else {
            baseHolder.getImageView("recipient_row_img").setImageResource(R.drawable.common_icon_phone);
        }
        baseHolder.getTextView("recipient_row_title").setText(item.name);
        baseHolder.getTextView("recipient_row_info").setText(item.data);

        // Rows flagged as search results hide the delete button and skip the tag update.
        if (item.isSearch) {
            baseHolder.getButton("recipient_row_btn_delete").setVisibility(View.GONE);
        } else {
            baseHolder.getButton("recipient_row_btn_delete").setTag(item);
            baseHolder.getButton("recipient_row_btn_delete").setVisibility(View.VISIBLE);
        }

        return convertView;
    }

}
