package com.bytedance.ug.sdk.share.impl.ui.panel;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the maker's share SDK: the share panel, one button per target; a pick dismisses it. */
public class GeneralSharePanel extends Dialog {

    public interface OnChannelClick {
        void onClick(ShareChannelType channel);
    }

    private List<ShareChannelType> channels = new ArrayList<>();
    private OnChannelClick listener;

    public GeneralSharePanel(Activity activity) {
        super(activity);
    }

    public void setPanelItems(List<ShareChannelType> channels, OnChannelClick listener) {
        this.channels = channels;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        for (ShareChannelType channel : channels) {
            Button button = new Button(getContext());
            button.setText(channel.name());
            button.setOnClickListener(v -> {
                dismiss();
                listener.onClick(channel);
            });
            layout.addView(button);
        }
        setContentView(layout);
    }
}
