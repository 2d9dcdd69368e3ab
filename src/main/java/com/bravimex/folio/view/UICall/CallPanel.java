/*
 * Shows the ongoing call and passes its two button taps to CallModel. CallModel then calls this
 * panel back through CallStatusCallback as the call state changes. On each attach the panel places
 * and sizes its container from the folio panel dimension and sets the left column's width, and
 * only then lets the model replay the stored state. Detaching tells the model to stop. The action
 * button shows answer while ringing, the speaker toggle while dialing or active, or any image the
 * model sends through onUpdateLeftTopContainer.
 */
package com.bravimex.folio.view.UICall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.folio.R;
import com.bravimex.folio.helper.FolioConfigurationHelper;
import com.bravimex.folio.model.CallModel;
import com.bravimex.folio.utils.FolioPanelDimension;
import com.telmera.foliolibrary.manager.CallManager;
import com.telmera.foliolibrary.model.foliopanel.Dimension;
import com.telmera.foliolibrary.ui.PanelUI;

/**
 * The ongoing call: contact, number, state and timer on the right; on the left the answer or
 * speaker button over the hang-up button.
 */
public class CallPanel extends PanelUI implements CallModel.CallStatusCallback {

    private final LinearLayout mContainer;
    private final LinearLayout mLeftContainer;
    private final ImageView mActionButton;
    private final TextView mContactName;
    private final TextView mNumber;
    private final TextView mState;
    private final TextView mTimer;
    private final CallModel mCallModel;

    public CallPanel(Context context) {
        this(context, null);
    }

    public CallPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot true, the layout's views become children of this panel, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.call_panel, this, true);
        mContainer = (LinearLayout) findViewById(R.id.call_container);
        mLeftContainer = (LinearLayout) findViewById(R.id.call_left_container);
        mActionButton = (ImageView) findViewById(R.id.call_action_button);
        mContactName = (TextView) findViewById(R.id.call_contact_name);
        mNumber = (TextView) findViewById(R.id.call_number);
        mState = (TextView) findViewById(R.id.call_state);
        mTimer = (TextView) findViewById(R.id.call_timer);

        // The model calls back without null checks, so the callback is set before any attach.
        mCallModel = new CallModel(context);
        mCallModel.setCallback(this);

        mActionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean tells the model which button was tapped: true for the action button,
                // false for hang-up.
                mCallModel.onCallAction(true);
            }
        });
        findViewById(R.id.call_hang_up_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallModel.onCallAction(false);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Dimension dimension = FolioPanelDimension.getFolioPanel(getContext()).getDimension();
        // Position and size are read again on every attach, so a changed window dimension takes
        // effect the next time the panel is attached.
        setPoint(mContainer, dimension.point.x, dimension.point.y);
        setSize(mContainer, dimension.size.getWidth(), dimension.size.getHeight());
        ViewGroup.LayoutParams params = mLeftContainer.getLayoutParams();
        // The cast to int drops any fraction of the configured width.
        params.width = (int) FolioConfigurationHelper.getmInstance().getmFolioPanelDimension().getCallLeftPanelWidth();
        mLeftContainer.setLayoutParams(params);
        // The model replays the stored call state into this panel.
        mCallModel.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Paired with the model's onAttachedToWindow call, so the model stops updating a panel
        // that has left the window.
        mCallModel.onDetachedFromWindow();
    }

    @Override
    public void onDialing() {
        mState.setText(R.string.call_state_dialing);
        // Unlike the other state callbacks, dialing gets no number as an argument, so it reads the
        // number from CallManager.
        mNumber.setText(CallManager.getInstance().getmNumber());
        showSpeakerButton();
    }

    @Override
    public void onRinging(String number) {
        mState.setText(R.string.call_state_ringing);
        mNumber.setText(number);
        // While ringing, the button offers answering, so the answer icon replaces the speaker
        // icon.
        mActionButton.setImageResource(R.drawable.ic_call_answer);
    }

    @Override
    public void onConnecting(String number) {
        mState.setText(R.string.call_state_connecting);
        // Connecting leaves the action button and the timer as they were.
        mNumber.setText(number);
    }

    @Override
    public void onActive(String number) {
        mState.setText(R.string.call_state_active);
        mNumber.setText(number);
        // A panel attached mid-call shows the elapsed time until the next tick.
        mTimer.setText(CallManager.getInstance().getmCurrentElapsedTime());
        showSpeakerButton();
    }

    @Override
    public void onUpdateContact(String contactName) {
        mContactName.setText(contactName);
    }

    @Override
    public void onUpdateTimer(String time) {
        mTimer.setText(time);
    }

    @Override
    public void onUpdateLeftTopContainer(int res) {
        mActionButton.setImageResource(res);
    }

    /**
     * The icon offers the opposite of the current speaker state, as onCallAction does.
     */
    private void showSpeakerButton() {
        // For example, with the speaker on, the icon is speak_off, so a tap turns the speaker off.
        mActionButton.setImageResource(mCallModel.isCallSpeakerOn()
                ? R.drawable.ic_cell_phone_speak_off : R.drawable.ic_cell_phone_speak_on);
    }
}
