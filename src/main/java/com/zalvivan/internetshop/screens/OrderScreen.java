/*
 * Checkout form that turns the shared Cart plus the user's contact and delivery details into an
 * order sent to the server. An agreement checkbox gates the order button. A tap validates the
 * fields with allFieldsValid: failure shows a dialog that then marks the empty fields, and success
 * goes to placeOrder. placeOrder builds an Order, sends it with a progress dialog and, after the
 * success dialog is dismissed, clears the cart and leaves the screen. When the personal-account
 * feature is on, a first creation either prefills the form from the user's profile or opens the
 * auth screen, whose callback later triggers that prefill.
 */
package com.zalvivan.internetshop.screens;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.VolleyError;
import com.zalvivan.internetshop.MainFragmentActivity;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.analytics.A;
import com.zalvivan.internetshop.analytics.EasyTracker;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.entities.Cart;
import com.zalvivan.internetshop.entities.DeliveryType;
import com.zalvivan.internetshop.entities.Order;
import com.zalvivan.internetshop.entities.UserInfo;
import com.zalvivan.internetshop.loaders.VolleyLoader;
import com.zalvivan.internetshop.utils.DateUtils;
import com.zalvivan.internetshop.utils.L;
import com.zalvivan.internetshop.utils.Prefs;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.Utils;
import com.zalvivan.internetshop.utils.VolleyCallback;
import com.zalvivan.internetshop.views.TimePickerDialogWithClear;

import java.util.Calendar;
import java.util.Map;

public class OrderScreen extends ScreenFragment {
    public static final String TAG = "com.zalvivan.internetshop.screens.OrderScreen";

    private EditText nameEdit, phoneEdit, emailEdit, addressEdit, commentsEdit;
    private CardView buttonOrder;
    private TextView dateText;
    private TextView timeText;
    private Spinner deliverySpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_order, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        final ColorConfig colorConfig = ColorConfig.getInstance(getActivity());

        nameEdit = (EditText) view.findViewById(R.id.order_name_edittext_id);
        phoneEdit = (EditText) view.findViewById(R.id.order_phone_edittext_id);
        emailEdit = (EditText) view.findViewById(R.id.order_email_edittext_id);
        addressEdit = (EditText) view.findViewById(R.id.order_address_edittext_id);
        commentsEdit = (EditText) view.findViewById(R.id.order_comment_edittext_id);
        buttonOrder = (CardView) view.findViewById(R.id.place_order_id);
        TextView agreementText = (TextView) view.findViewById(R.id.order_agreement_text);
        final CheckBox agreementCheckBox = (CheckBox) view.findViewById(R.id.order_agreement_checkbox);
        TextView totalText = (TextView) view.findViewById(R.id.total_id);

        dateText = (TextView) view.findViewById(R.id.order_date_id);
        timeText = (TextView) view.findViewById(R.id.order_time_id);
        deliverySpinner = (Spinner) view.findViewById(R.id.order_delivery_type_id);

        // Delivery types are listed in the order of DeliveryType.values().
        deliverySpinner.setAdapter(new ArrayAdapter<DeliveryType>(getContext(), android.R.layout.simple_list_item_1, DeliveryType.values()));
        deliverySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The address field is shown only for the first entry in values() order.
                // Validation instead asks for an address when CARRIE is selected, so reordering
                // the enum changes which choice shows the field.
                addressEdit.setVisibility((position == 0) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // One Calendar is shared by the date and time pickers. Each edits only its own fields, so
        // picking a time keeps the chosen day and the other way round.
        final Calendar now = Calendar.getInstance();
        dateText.setText(DateUtils.formatShortDate(now.getTime()));
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based like Calendar.MONTH, so it is passed
                        // straight through.
                        now.set(year, monthOfYear, dayOfMonth);
                        dateText.setText(DateUtils.formatShortDate(now.getTime()));
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
                Calendar today = Calendar.getInstance();
                // The minimum is the current moment, so days before today cannot be picked.
                dialog.getDatePicker().setMinDate(today.getTimeInMillis());
                dialog.show();
            }
        });

        // This placeholder goes with a null tag; placeOrder reads the tag, not the text, to know
        // whether a time was chosen.
        timeText.setText("Время");
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialogWithClear dialog = new TimePickerDialogWithClear(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        now.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        now.set(Calendar.MINUTE, minute);

                        timeText.setText(DateUtils.formatTime(now.getTime()));
                        // Any non-null tag marks that the user picked a time.
                        timeText.setTag(new Object());
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);

                // The extra neutral button restores the placeholder and clears the tag, so no time
                // is sent.
                dialog.setNeutralListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        timeText.setText("Время");
                        timeText.setTag(null);
                    }
                });

                dialog.show();
            }
        });

        buttonOrder.setCardBackgroundColor(colorConfig.place_order_screen_place_order_button_background);
        nameEdit.setTextColor(colorConfig.place_order_screen_text);
        phoneEdit.setTextColor(colorConfig.place_order_screen_text);
        emailEdit.setTextColor(colorConfig.place_order_screen_text);
        addressEdit.setTextColor(colorConfig.place_order_screen_text);
        commentsEdit.setTextColor(colorConfig.place_order_screen_text);
        agreementText.setTextColor(colorConfig.place_order_screen_text);
        totalText.setTextColor(colorConfig.place_order_screen_total_sum_text);

        dateText.setTextColor(colorConfig.place_order_screen_text);
        timeText.setTextColor(colorConfig.place_order_screen_text);

        nameEdit.setHintTextColor(colorConfig.place_order_screen_hint);
        phoneEdit.setHintTextColor(colorConfig.place_order_screen_hint);
        emailEdit.setHintTextColor(colorConfig.place_order_screen_hint);
        addressEdit.setHintTextColor(colorConfig.place_order_screen_hint);
        commentsEdit.setHintTextColor(colorConfig.place_order_screen_hint);

        ((TextView) view.findViewById(R.id.place_order_button_text_id)).setTextColor(colorConfig.place_order_screen_place_order_button_text);

        // The total is the cart's current total put into the cart_total_title format string.
        totalText.setText(String.format(getString(R.string.cart_total_title), Cart.getInstance().getTotalPrice()));

        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebView webView = new WebView(getContext());
                // The agreement text comes from a bundled asset and is shown in a dialog.
                webView.loadUrl("file:///android_asset/agreement.html");

                new AlertDialog.Builder(getContext()).setView(webView).setPositiveButton(R.string.button_close, null).show();
            }
        });

        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonOrder.setEnabled(isChecked);
                buttonOrder.setCardBackgroundColor(isChecked ? colorConfig.place_order_screen_place_order_button_background : Color.GRAY);
            }
        });

        // The button starts disabled and grey; the checkbox listener enables it and restores the
        // configured colour only while the box is checked.
        buttonOrder.setEnabled(false);
        buttonOrder.setCardBackgroundColor(Color.GRAY);
        buttonOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "try" event is logged on every tap, and an invalid form logs an extra
                // empty-fields event.
                EasyTracker.getInstance().trackEvent(A.CATEGORY_CART, A.ACTION_CART_ORDER, A.LABEL_ORDER_TRY);

                if (allFieldsValid()) {
                    placeOrder();
                } else {
                    EasyTracker.getInstance().trackEvent(A.CATEGORY_CART, A.ACTION_CART_ORDER, A.LABEL_ORDER_ERROR_EMPTY_FIELDS);
                    showNotAllFieldsDialog();
                }
            }
        });

        // When arguments exist but lack the "is_lk_supported" key this is false; the activity is
        // asked only when there are no arguments at all.
        boolean isLkSupported;

        if (getArguments() != null) {
            isLkSupported = getArguments().getBoolean("is_lk_supported", false);
        } else {
            isLkSupported = ((MainFragmentActivity) getActivity()).isLkSupported();
        }

        // savedInstanceState is null only on first creation, so a recreated screen neither
        // overwrites the user's edits with profile data nor pushes the auth screen again.
        if (isLkSupported && (savedInstanceState == null)) {
            if (Prefs.isAuthorized(getContext())) {
                loadUserInfo();
            } else {
                askToAuth();
            }
        }
    }

    private void loadUserInfo() {
        // Guards the auth callback path, which can run after this fragment has left its activity,
        // where getActivity would fail.
        if (isAdded()) {
            RestAPI.sendRequest(VolleyLoader.getInstance(getActivity()).getRequestQueue(), RestAPI.assembleUrl(getActivity(), getActivity().getString(R.string.post_users_editprofile)), new VolleyCallback<UserInfo>() {
                @Override
                public void success(Map<String, String> headers, UserInfo entity) {
                    nameEdit.setText(entity.name);
                    addressEdit.setText(entity.address);
                    phoneEdit.setText(entity.phone);
                    // The account login fills the email field.
                    emailEdit.setText(entity.login);
                }

                @Override
                public void error(VolleyError error) {
                    L.e("UserInfo error: " + error.getMessage());
                }
            }, UserInfo.class, getContext());
        }
    }

    private void askToAuth() {
        try {
            // Exceptions from creating or showing the auth screen are only logged, and the form
            // stays empty.
            LkAuthScreen authFragment = (LkAuthScreen) LkAuthScreen.class.newInstance();

            Bundle bundle = new Bundle();
            bundle.putBoolean(LkAuthScreen.EXTRA_SHOW_SKIP_BUTTON, true);
            authFragment.setArguments(bundle);

            // Runs when authentication ends; it loads the profile only if this fragment is still
            // attached.
            authFragment.setCallback(new Runnable() {
                @Override
                public void run() {
                    if (!isDetached()) {
                        loadUserInfo();
                    }
                }
            });

            ((MainFragmentActivity)getActivity()).setScreen(authFragment, LkAuthScreen.TAG, false);
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * Each field is read as typed. The date is sent in its displayed short format, and a time is
     * sent only when the tag shows one was chosen; otherwise order.time keeps its default.
     */
    private void placeOrder() {
        Order order = new Order();

        // The order refers to the shared Cart instance itself, which is cleared only after
        // success.
        order.cart = Cart.getInstance();
        order.person = nameEdit.getText().toString();
        order.phone = phoneEdit.getText().toString();
        order.mail = emailEdit.getText().toString();
        order.deliveryTypeId = ((DeliveryType)deliverySpinner.getSelectedItem()).id;
        order.date = dateText.getText().toString();
        if (timeText.getTag() != null) {
            order.time = timeText.getText().toString();
        }
        order.address = addressEdit.getText().toString();
        order.comment = commentsEdit.getText().toString();

        // The progress dialog blocks the form until either callback cancels it.
        final ProgressDialog dialog = ProgressDialog.show(getContext(), null, "Оформление заказа");
        RestAPI.placeOrder(getContext(), new VolleyCallback<Order>() {
            @Override
            public void success(Map<String, String> headers, Order entity) {
                EasyTracker.getInstance().trackEvent(A.CATEGORY_CART, A.ACTION_CART_ORDER, A.LABEL_ORDER_SUCCESS);
                EasyTracker.getInstance().trackCart(Cart.getInstance());
                // The progress dialog is cancelled on both success and error, so it never stays on
                // screen; an error is then told in a dialog.
                dialog.cancel();
                orderCreated();
            }

            @Override
            public void error(VolleyError error) {
                EasyTracker.getInstance().trackEvent(A.CATEGORY_CART, A.ACTION_CART_ORDER, A.LABEL_ORDER_ERROR);
                dialog.cancel();
                showDialog(getString(R.string.connection_error), null);
            }
        }, order);
    }

    private void orderCreated() {
        showDialog(getString(R.string.order_created), new Runnable() {
            @Override
            public void run() {
                Cart.getInstance().clear().refresh();
                // Two entries are popped: this screen and the one beneath it. This runs only when
                // the success dialog is dismissed, after the cart was cleared and refreshed.
                getFragmentManager().popBackStackImmediate();
                getFragmentManager().popBackStackImmediate();
            }
        });
    }

    private void showNotAllFieldsDialog() {
        showDialog(getString(R.string.check_fields), new Runnable() {
            @Override
            public void run() {
                // Checks run address, phone, then name, and each match overwrites view and
                // viewTop, so the last empty field wins. With phone and name both empty, focus and
                // scroll go to the name. If nothing matched, viewTop stays -1 and the scroll goes
                // to the top.
                EditText view = null;
                int viewTop = -1;

                if ((deliverySpinner.getSelectedItem() == DeliveryType.CARRIE) && isEmpty(addressEdit)) {
                    addressEdit.setError(getString(R.string.error_mandatory_field));
                    view = addressEdit;
                    viewTop = addressEdit.getTop();
                }

                if (isEmpty(phoneEdit)) {
                    phoneEdit.setError(getString(R.string.error_mandatory_field));
                    view = phoneEdit;
                    viewTop = phoneEdit.getTop();
                }

                if (isEmpty(nameEdit)) {
                    nameEdit.setError(getString(R.string.error_mandatory_field));
                    view = nameEdit;
                    viewTop = nameEdit.getTop();
                }

                if (view != null) {
                    view.requestFocus();
                }

                ScrollView scrollView = (ScrollView) getView().findViewById(R.id.order_scroll_view);
                scrollView.smoothScrollTo(0, viewTop);
            }
        });
    }

    /**
     * onDismiss runs on any dismissal, including the OK button, whose null listener just closes
     * the dialog.
     */
    private void showDialog(String message, final Runnable onDismiss) {
        new AlertDialog.Builder(getContext()).setMessage(message)
                .setNegativeButton(R.string.button_ok, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (onDismiss != null) onDismiss.run();
                    }
                }).show();
    }

    private boolean allFieldsValid() {
        // SELF needs no address, and CARRIE needs a non-blank one. Any other delivery type fails
        // validation, so CARRIE with an address of "  " is invalid.
        boolean isValidAddress = ((deliverySpinner.getSelectedItem() == DeliveryType.SELF) || ((deliverySpinner.getSelectedItem() == DeliveryType.CARRIE) && !isEmpty(addressEdit)));
        return !isEmpty(nameEdit) && !isEmpty(phoneEdit) && isValidAddress;
    }

    private boolean isEmpty(EditText edit) {
        // Trimming makes a field of only spaces count as empty.
        return TextUtils.isEmpty(edit.getText().toString().trim());
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Hides the keyboard so it does not stay open over the next screen after this one is
        // detached.
        Utils.hideSoftKeyboard(getActivity());
    }

    @Override
    public String getTitle() {
        return getString(R.string.order_title);
    }
}
