/*
 * Renders one suggestion that carries a parsed SMS as a card. The card has a header with an app
 * name and an update time, one of four ticket bodies (train, flight, group-buying code, movie
 * ticket) chosen by the JSON field "card_type", a list of detail rows, and a row of action
 * buttons. onFinishInflate looks up the fixed views and parses button definitions from a raw JSON
 * resource. bindAsSuggestion then parses the "content" extra and passes it to updateView, which
 * dispatches to one bind method and then to bindActionButton. Each ticket body sits behind a
 * ViewStub that is inflated on first use and cached in a field, and showCardBody hides every
 * cached body except the current one, so a reused view can switch card type between bindings. The
 * detail container mSubBody is shared by all four types, and each bind method clears it before
 * adding rows.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.Analysis;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionExtras;
import com.miui.home.launcher.assistant.ui.view.factory.AbstractCardViewFactory;
import com.miui.home.launcher.assistant.util.StringUtil;
import com.miui.home.launcher.assistant.util.TimeUtils;
import com.miui.home.launcher.assistant.util.Util;

import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card view for SMS-derived suggestions. Instances are created through Factory with the layout
 * card_view_sms and filled by bindAsSuggestion.
 */
public class SmsCardView extends BaseCardView {

    public static final String EXTRA_NUMBER = "number";
    /**
     * Extra key whose value updateHeaderView treats as a package name when it looks up the app
     * label for the header.
     */
    public static final String EXTRA_TYPE = "type";
    /**
     * Serves as the factory key for this card type, the log tag, and the view type passed to
     * analytics click events.
     */
    public static final String VIEW_TYPE = "SmsView";
    
    /**
     * Messaging package used twice: as the fallback for the header app name, and as the target
     * package of the intent started by a click on the card body.
     */
    private final String SMS_PACKAGENAME = "com.android.mms";
    
    private Context mContext;
    
    private LinearLayout mHeader;
    private TextView mHeaderName;
    private ImageView mHeaderIcon;
    private TextView mHeaderTime;

    private RelativeLayout mCardUpper;
    private ViewGroup mBody;

    private ViewGroup mSubBody;
    private ViewGroup mCardActions;
    
    /**
     * Stored on each bind and reported to analytics as groupPosition + 1, a 1-based position.
     */
    private int mGroupPosition;
    /**
     * Set to 1 on every bind and passed unchanged to Analysis.trackScreenCards.
     */
    private int mChildrenCount;
    
    /**
     * The four ticket bodies stay null until a card of that type is first bound. ViewStub.inflate
     * removes the stub from the hierarchy, so these fields are the only handle to the inflated
     * bodies afterwards.
     */
    private RelativeLayout mTrainBody;
    private RelativeLayout mAirplaneBody;
    private LinearLayout mGroupBody;
    private LinearLayout mMovieBody;

    /**
     * The train body's text views, looked up once when mTrainBody is inflated.
     */
    private TextView mFromStationView;
    private TextView mArriveStationView;
    private TextView mTrainNumberView;
    private TextView mDateView;
    private TextView mTimeView;
    private TextView mTimeLabel;

    /**
     * The flight body's text views, looked up once when mAirplaneBody is inflated.
     */
    private TextView mTimeViewFrom;
    private TextView mTimeViewArr;
    private TextView mFlighNumberView;
    private TextView mCityViewFrom;
    private TextView mCityViewArr;
    private TextView mAirportViewFrom;
    private TextView mAirportViewArr;
    
    /**
     * The group-buying and movie views. The movie name/number pairs can be filled in either order
     * by setViewData.
     */
    private TextView mGroupCodeName;
    private TextView mGroupSerialNum;

    private TextView mMovieCodeName;
    private TextView mMovieCodeNum;
    private TextView mMovieValidName;
    private TextView mMovieValidNum;
    
    /**
     * button definitions loaded from the raw resource
     */
    private JSONObject cardButtonJson;
    
    /**
     * Registers VIEW_TYPE together with this class and its layout, so the factory can inflate the
     * card for SMS suggestions.
     */
    public static class Factory extends AbstractCardViewFactory {
        public Factory(Context context) {
            super(VIEW_TYPE, SmsCardView.class, R.layout.card_view_sms, context);
        }
    }

    public SmsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * Runs once after the layout is inflated. It caches the fixed views and parses the button
     * definitions, so every later bind reuses both.
     */
    @Override
    protected void onFinishInflate() {

        // header logic
        mHeader = findView(R.id.card_header);
        mHeaderName = findView(R.id.name);
        mHeaderIcon = findView(R.id.icon);
        mHeaderTime = findView(R.id.card_update_time);

        // container logic
        mBody = findView(R.id.card_body);
        mCardUpper = findView(R.id.card_upper);
        mSubBody = findView(R.id.sub_body);
        
        mCardActions = findView(R.id.card_actions);

        // get button from json
        InputStream inputStream = getResources().openRawResource(R.raw.sms_card_button);
        String smsCardButton = Util.inputStream2String(inputStream);
        try {
            cardButtonJson = new JSONObject(smsCardButton);
        } catch (JSONException e) {
            PALog.e(VIEW_TYPE, e.getMessage());
        }
    }

    @Override
    public void bindAsSuggestion(Suggestion suggestion, String userQuery, int groupPosition) {
        // Locks on the class object, so binds of different SmsCardView instances never run this
        // block at the same time.
        synchronized (SmsCardView.class) {
            super.bindAsSuggestion(suggestion, userQuery, groupPosition);
            SuggestionExtras extras = suggestion.getExtras();
            // "content" holds the SMS fields as a JSON string. "times" selects which button array
            // bindActionButton reads ("init_button" or "event_button").
            String content = extras.getExtra("content");
            String times = extras.getExtra("times");
            mGroupPosition = groupPosition;
            mChildrenCount = 1;
            
            PALog.i(VIEW_TYPE, content);
            
            // The header is filled before the content is parsed, so it is set even when the
            // content is empty or not valid JSON.
            updateHeaderView(extras);

            try {
                JSONObject result = null;
                // With empty content, result stays null and updateView is skipped, so this bind
                // touches neither the body nor the buttons.
                if (!TextUtils.isEmpty(content)) {
                    result = new JSONObject(content);
                }
                if (null != result) {
                    updateView(result, times);
                }
            } catch (JSONException e) {
                // Malformed content is only logged; the header set above remains.
                PALog.e(VIEW_TYPE, e.getMessage());
            }
        }
    }

    /**
     * updateHeaderView
     * 
     * @param extras
     */
    private void updateHeaderView(SuggestionExtras extras) {
        // The update time is shown exactly as stored in the extras, with no formatting.
        String update_time = extras.getExtra("updateTime");
        String packageName = extras.getExtra(EXTRA_TYPE);
        // If no label is found for the package in "type", the messaging package's label is used
        // instead. For example, an unknown package yields the SMS_PACKAGENAME label.
        String appName = Util.getAppName(mContext, packageName);
        if (TextUtils.isEmpty(appName)) {
            appName = Util.getAppName(mContext, SMS_PACKAGENAME);
        }
        mHeaderName.setText(appName);
        mHeaderTime.setText(update_time);
    }

    /**
     * updateView
     * 
     * @param json
     * @param times
     */
    private void updateView(JSONObject json, String times) {
        // Binds the body that matches card_type, then always attempts the buttons with whatever
        // button JSON that type selected.
        try {
            JSONObject itemButtonJson = null;
            // getInt throws when card_type is missing or not numeric. The catch below then also
            // skips bindActionButton, so no body click listener or buttons are set for this bind.
            int cardType = json.getInt("card_type");
            switch (cardType) {
                // 1：火车票
                case 1:
                    bindTrainCard(json);
                    itemButtonJson = getButtonJson("train_card");
                    // Of the four types, only train and flight report a screen-card event here.
                    Analysis.trackScreenCards(mContext, "sms_train", mGroupPosition+1, mChildrenCount, null);
                    break;
                // 2：机票
                case 2:
                    bindAirplaneCard(json);
                    itemButtonJson = getButtonJson("airplane_card");
                    Analysis.trackScreenCards(mContext, "sms_flight", mGroupPosition+1, mChildrenCount, null);
                    break;
                // 9：团购
                case 9:
                    // group buying
                    bindGroupBuying(json);
                    itemButtonJson = getButtonJson("group_card");
                    break;
                // 10：电影票
                case 10:
                    // movie ticket
                    bindMovieTicket(json);
                    itemButtonJson = getButtonJson("movie_card");
                    break;
                // Any other card_type binds no body and leaves itemButtonJson null. With button
                // definitions loaded, this makes bindActionButton clear and hide the button row.
                default:
                    break;
            }
            bindActionButton(json, itemButtonJson, times);
        } catch (JSONException e) {
            PALog.e(VIEW_TYPE, e.getMessage());
        }
    }

    /**
     * getButtonJson
     * 
     * @param cardName
     * @return
     */
    private JSONObject getButtonJson(String cardName) {
        // Returns null when the resource failed to parse or has no object under cardName. Callers
        // treat null as "no buttons".
        JSONObject jsonObject = null;
        if (null != cardButtonJson) {
            jsonObject = cardButtonJson.optJSONObject(cardName);
        }
        return jsonObject;
    }

    /**
     * bindTrainCard
     * 
     * @param json
     */
    private void bindTrainCard(JSONObject json) {
        // header
        mHeader.setBackground(getResources().getDrawable(R.drawable.sms_train_header));
        // The themed icon replaces the header icon only when Util returns a drawable. Otherwise
        // the icon already shown is kept.
        Drawable d = Util.getThemeStyleFromId(mContext, R.drawable.icon_sms_train);
        if (null != d) {
            mHeaderIcon.setImageDrawable(d);
        }

        // body
        String trainNumber = json.optString("field_train_number");
        String departure_date = json.optString("field_departure_date");
        String departure_time = json.optString("field_departure_time");

        final String departure_station = json.optString("field_departure_station");
        String arrive_station = json.optString("field_arrive_station");
        // A missing arrival station is replaced by the sms_dest string, so the arrival slot is
        // never blank.
        if (TextUtils.isEmpty(arrive_station)) {
            arrive_station = mContext.getResources().getString(R.string.sms_dest);
        }
        setTrainBody(departure_station, arrive_station, trainNumber,
                departure_date, departure_time);

        // passenger
        JSONObject passenger = json.optJSONObject("passenger");

        // Passenger rows are rebuilt only when a passenger object is present; the rows of an
        // earlier binding are cleared either way.
        mSubBody.removeAllViews();
        if (null != passenger) {
            // These remember passenger 1's seat type and carriage, so passengers 2 and 3 can
            // inherit them when their own fields are empty. For example, passenger 1 has carriage
            // "5" and seat type "A", and passenger 2 has only seat "12": passenger 2's row then
            // shows carriage "5" and seat type "A".
            String seat_typex = "";
            String carriage_numberx = "";

            // There are three fixed slots, matching the suffixes 1 to 3 in the field names. A slot
            // with neither a carriage nor a seat number is skipped by continue, which moves on to
            // the next loop pass and adds no row.
            for (int i = 0; i < 3; i++) {
                String carriage_number = "";
                String seat_number = "";
                String name = "";
                String seat_type = "";
                String bunk = "";

                switch (i) {
                    case 0:
                        carriage_number = passenger
                                .optString("field_carriage_number1");
                        seat_number = passenger.optString("field_seat_number1");
                        if (TextUtils.isEmpty(carriage_number)
                                && TextUtils.isEmpty(seat_number)) {
                            continue;
                        }

                        // Recorded only when slot 1 has a carriage or seat number; otherwise both
                        // inherited values stay "".
                        carriage_numberx = carriage_number;

                        name = passenger.optString("field_passenger1");
                        seat_type = passenger.optString("field_seat_type1");
                        seat_typex = seat_type;
                        bunk = passenger.optString("field_bunk1");
                        break;
                    case 1:
                        carriage_number = passenger
                                .optString("field_carriage_number2");
                        seat_number = passenger.optString("field_seat_number2");
                        if (TextUtils.isEmpty(carriage_number)
                                && TextUtils.isEmpty(seat_number)) {
                            continue;
                        }

                        if (TextUtils.isEmpty(carriage_number)) {
                            carriage_number = carriage_numberx;
                        }
                        name = passenger.optString("field_passenger2");
                        seat_type = passenger.optString("field_seat_type2");
                        if (TextUtils.isEmpty(seat_type)) {
                            seat_type = seat_typex;
                        }
                        bunk = passenger.optString("field_bunk2");
                        break;
                    case 2:
                        carriage_number = passenger
                                .optString("field_carriage_number3");
                        seat_number = passenger.optString("field_seat_number3");
                        if (TextUtils.isEmpty(carriage_number)
                                && TextUtils.isEmpty(seat_number)) {
                            continue;
                        }

                        if (TextUtils.isEmpty(carriage_number)) {
                            carriage_number = carriage_numberx;
                        }
                        name = passenger.optString("field_passenger3");
                        seat_type = passenger.optString("field_seat_type3");
                        if (TextUtils.isEmpty(seat_type)) {
                            seat_type = seat_typex;
                        }
                        bunk = passenger.optString("field_bunk3");
                        break;

                    default:
                        break;
                }

                // Builds the seat text in the order carriage, seat, bunk, leaving out empty parts.
                // For example, carriage "5", seat "12" and bunk "B" become "5" + sms_che + "12" +
                // sms_hao + "B".
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(carriage_number)) {
                    sb.append(carriage_number)
                            .append(
                                    mContext.getResources().getString(
                                            R.string.sms_che));
                }

                if (!TextUtils.isEmpty(seat_number)) {
                    sb.append(seat_number).append(
                            mContext.getResources().getString(R.string.sms_hao));
                }

                if (!TextUtils.isEmpty(bunk)) {
                    sb.append(bunk);
                }

                View inflateView = View
                        .inflate(mContext, R.layout.sms_train_passenger_item,
                                null);
                TextView nameView = findView(inflateView,
                        R.id.info_text1);
                nameView.setText(name);
                TextView carriageView = findView(inflateView,
                        R.id.info_text2);
                carriageView.setText(sb.toString());
                TextView seatView = findView(inflateView,
                        R.id.info_text3);
                seatView.setText(seat_type);
                // A dashed divider is added before the rows of the second and third slots.
                if (i > 0) {
                    mSubBody.addView(createLineDashGap());
                }
                mSubBody.addView(inflateView);
            }
        }
    }

    /**
     * setTrainBody
     */
    public void setTrainBody(String startStation, String arriveStation,
            String trainNumber, String departure_date, String departure_time) {
        if (mTrainBody == null) {
            // This lookup succeeds only before the first inflate, because inflating replaces the
            // stub. The mTrainBody null check keeps it from running twice.
            ViewStub trainViewStub = findView(R.id.train_ticket);
            mTrainBody = (RelativeLayout) trainViewStub.inflate();
            if (mTrainBody == null) {
                return;
            }
            mFromStationView = findView(mTrainBody,
                    R.id.from_station);
            mArriveStationView = findView(mTrainBody,
                    R.id.arrive_station);
            mTrainNumberView = findView(mTrainBody,
            R.id.train_number);
            mDateView = findView(mTrainBody, R.id.from_date);
            mTimeView = findView(mTrainBody, R.id.from_time);
            mTimeLabel = findView(mTrainBody, R.id.from_time_label);
        }

        mFromStationView.setText(startStation);
        mArriveStationView.setText(arriveStation);
        mTrainNumberView.setText(trainNumber);

        // The label and both formatted values are rewritten on every call, so no text from a
        // previous train binding survives.
        mTimeLabel.setText(mContext.getResources().getString(
                R.string.sms_start_time));
        mTimeView.setText(TimeUtils.formatTime(departure_time));
        mDateView.setText(TimeUtils.formatDate(departure_date));

        // Makes the train body the only visible body and sets mSubBody's padding for train cards.
        showCardBody(mTrainBody);
    }

    /**
     * bindAirplaneCard
     * 
     * @param json
     */
    private void bindAirplaneCard(JSONObject json) {
        // header
        mHeader.setBackground(getResources().getDrawable(
                R.drawable.sms_airplane_header));
        Drawable d = Util.getThemeStyleFromId(mContext,
                R.drawable.icon_sms_airplane);
        if (null != d) {
            mHeaderIcon.setImageDrawable(d);
        }

        // body
        String flightNum = json.optString("field_flight_number");
        String company = json.optString("field_airline_company");
        String date = json.optString("field_takeoff_date");
        String startCity = json.optString("field_takeoff_city");
        String arriveCity = json.optString("field_arrive_city");
        String startAirport = json.optString("field_takeoff_airport");
        String startTime = json.optString("field_takeoff_time");
        String arriveAirport = json.optString("field_arrive_airport");
        String arriveTime = json.optString("field_arrive_time");

        // When both cities are empty, the airports move into the city slots and the airport lines
        // are blanked. For example, airports "X" and "Y" with no cities show X and Y in the city
        // views and nothing in the airport views.
        if (TextUtils.isEmpty(startCity) && TextUtils.isEmpty(arriveCity)) {
            startCity = startAirport;
            arriveCity = arriveAirport;
            startAirport = "";
            arriveAirport = "";
        }

        // Same lazy ViewStub pattern as setTrainBody, using the stub airplane_ticket.
        if (mAirplaneBody == null) {
            ViewStub airplaneViewStub = (ViewStub) findViewById(R.id.airplane_ticket);
            mAirplaneBody = (RelativeLayout) airplaneViewStub.inflate();
            if (mAirplaneBody == null) {
                return;
            }
            mTimeViewFrom = (TextView) mAirplaneBody.findViewById(R.id.from_time);
            mTimeViewArr = (TextView) mAirplaneBody.findViewById(R.id.arrive_time);
            mFlighNumberView = (TextView) mAirplaneBody.findViewById(R.id.flight_number);
            mCityViewFrom = (TextView) mAirplaneBody.findViewById(R.id.from_city);
            mCityViewArr = (TextView) mAirplaneBody.findViewById(R.id.arrive_city);
            mAirportViewFrom = (TextView) mAirplaneBody.findViewById(R.id.from_airport);
            mAirportViewArr = (TextView) mAirplaneBody.findViewById(R.id.arrive_airport);
        }

        // When the formatted time is empty, setTextView shows the dash placeholder "—:—" instead.
        setTextView(mTimeViewFrom, TimeUtils.formatTime(startTime), "\u2014:\u2014");
        setTextView(mTimeViewArr, TimeUtils.formatTime(arriveTime), "\u2014:\u2014");
        // The one-argument setTextView writes "" for empty values, which clears text left from an
        // earlier flight binding.
        setTextView(mFlighNumberView, flightNum);
        setTextView(mCityViewFrom, startCity);
        setTextView(mCityViewArr, arriveCity);
        setTextView(mAirportViewFrom, startAirport);
        setTextView(mAirportViewArr, arriveAirport);

        showCardBody(mAirplaneBody);
        
        // passenger
        String passenger1 = json.optString("field_airline_passenger1");
        String passenger2 = json.optString("field_airline_passenger2");
        String passenger3 = json.optString("field_airline_passenger3");

        // Non-empty passenger names are joined with "/". For example, "A", "" and "C" give "A/C".
        StringBuilder passengerbuilder = new StringBuilder();
        if (!TextUtils.isEmpty(passenger1)) {
            passengerbuilder.append(passenger1);
        }
        if (!TextUtils.isEmpty(passenger2)) {
            passengerbuilder.append(passengerbuilder.length() > 0 ? "/" : "").append(passenger2);
        }
        if (!TextUtils.isEmpty(passenger3)) {
            passengerbuilder.append(passengerbuilder.length() > 0 ? "/" : "").append(passenger3);
        }
        
        // The rows are added in the order date, airline, passengers. A dashed divider is added
        // before the airline row and before the passenger row.
        mSubBody.removeAllViews();
        if (!TextUtils.isEmpty(date)) {
            inflateItemView(R.layout.sms_airplane_passenger_item, mContext
                    .getResources().getString(R.string.sms_start_date), date);
        }
        
        if(!TextUtils.isEmpty(company)){
            mSubBody.addView(createLineDashGap());
            inflateItemView(R.layout.sms_airplane_passenger_item, mContext
                    .getResources().getString(R.string.sms_airline), company);
        }
        
        // TextUtils.isEmpty accepts any CharSequence, so the builder is checked directly. trim
        // removes any surrounding whitespace from the joined names.
        if (!TextUtils.isEmpty(passengerbuilder)) {
            mSubBody.addView(createLineDashGap());
            inflateItemView(R.layout.sms_airplane_passenger_item, mContext
                    .getResources().getString(R.string.sms_passenger),
                    passengerbuilder.toString().trim());
        }
    }

    /**
     * bindGroupBuying
     * 
     * @param json
     */
    private void bindGroupBuying(JSONObject json) {
        // header
        mHeader.setBackground(getResources().getDrawable(
                R.drawable.sms_group_header));
        Drawable d = Util
                .getThemeStyleFromId(mContext, R.drawable.icon_sms_group);
        if (null != d) {
            mHeaderIcon.setImageDrawable(d);
        }

        // Lazy inflation of the group-buying body from the stub tab_group, done once per view.
        if (mGroupBody == null) {
            ViewStub groupViewStub = (ViewStub) findViewById(R.id.tab_group);
            mGroupBody = (LinearLayout) groupViewStub.inflate();
            if (mGroupBody == null) {
                return;
            }
            mGroupCodeName = (TextView) mGroupBody
                    .findViewById(R.id.group_codename);
            mGroupSerialNum = (TextView) mGroupBody
                    .findViewById(R.id.group_number);
        }

        // group card
        String codename = json.optString("code_name");
        // When the code name is empty, setText is not called and the view keeps its current text.
        // The serial numbers below follow the same rule.
        if (!TextUtils.isEmpty(codename)) {
            mGroupCodeName.setText(codename);
        }

        String serialnum1 = json.optString("code_number1");
        String serialnum2 = json.optString("code_number2");
        String serialnum3 = json.optString("code_number3");
        // Up to three codes are joined with newlines, skipping empty ones. For example, "111", ""
        // and "333" give "111\n333".
        StringBuilder groupNums = new StringBuilder();
        if (!TextUtils.isEmpty(serialnum1)) {
            groupNums.append(serialnum1);
        }
        if (!TextUtils.isEmpty(serialnum2)) {
            groupNums.append(groupNums.length() > 0 ? "\n" : "").append(serialnum2);
        }
        if (!TextUtils.isEmpty(serialnum3)) {
            groupNums.append(groupNums.length() > 0 ? "\n" : "").append(serialnum3);
        }

        if (!TextUtils.isEmpty(groupNums)) {
            mGroupSerialNum.setText(groupNums.toString());
        }

        showCardBody(mGroupBody);

        // group content
        mSubBody.removeAllViews();
        String other_name = json.optString("other_name");
        String other_numb = json.optString("other_number");
        String goods_name = json.optString("goods_name");
        String valdity = json.optString("validity");

        // The SMS supplies both the label (other_name) and the value (other_number) of this row.
        // inflateItemView further drops the row when other_number is empty.
        if (!TextUtils.isEmpty(other_name)) {
            inflateItemView(R.layout.sms_flim_detail_item, other_name,
                    other_numb);
        }
        // Goods and validity rows use resource labels and appear only when their values are
        // non-empty.
        inflateItemView(R.layout.sms_flim_detail_item, mContext.getResources()
                .getString(R.string.sms_goods), goods_name);
        inflateItemView(R.layout.sms_flim_detail_item, mContext.getResources()
                .getString(R.string.sms_validate), valdity);
    }

    /**
     * bindMovieTicket
     * 
     * @param json
     */
    private void bindMovieTicket(JSONObject json) {
        // header
        mHeader.setBackground(getResources().getDrawable(R.drawable.sms_group_header));
        Drawable d = Util.getThemeStyleFromId(mContext, R.drawable.icon_sms_group);
        if (null != d) {
            mHeaderIcon.setImageDrawable(d);
        }

        // Lazy inflation of the movie body from the stub tab_movie, done once per view.
        if (mMovieBody == null) {
            ViewStub movieViewStub = (ViewStub) findViewById(R.id.tab_movie);
            mMovieBody = (LinearLayout) movieViewStub.inflate();
            if (mMovieBody == null) {
                return;
            }
            mMovieCodeName = (TextView) mMovieBody.findViewById(R.id.code_name);
            mMovieCodeNum = (TextView) mMovieBody.findViewById(R.id.code_number);
            mMovieValidName = (TextView) mMovieBody.findViewById(R.id.valid_name);
            mMovieValidNum = (TextView) mMovieBody.findViewById(R.id.valid_number);
        }
        
        // movie card
        String movieCodeName = json.optString("code_name");
        String movieCodeNumb = json.optString("code_number1");
        String movieValidName = json.optString("other_name");
        String movieValidNumb = json.optString("other_number");
        
        // key and value are the lengths of the two numbers, 0 when empty. The longer number's pair
        // goes into the upper views, and ties put the "other" pair on top. For example,
        // code_number1 "12345678" (8) against other_number "1234" (4) puts the code pair first.
        int key = 0;
        if (!TextUtils.isEmpty(movieCodeNumb)) {
            key = movieCodeNumb.length();
        }
        int value = 0;
        if (!TextUtils.isEmpty(movieValidNumb)) {
            value = movieValidNumb.length();
        }
        if (key > value) {
            setViewData(movieCodeName, movieCodeNumb, movieValidName, movieValidNumb);
        } else {
            setViewData(movieValidName, movieValidNumb, movieCodeName, movieCodeNumb);
        }

        showCardBody(mMovieBody);

        // movie content
        mSubBody.removeAllViews();
        String movie = json.optString("movie_name");
        String cinema = json.optString("cinema");
        String time = json.optString("movie_time");
        String ticket = json.optString("tickets_info");

        // The four detail rows are added in the order film, cinema, session, tickets. Each row is
        // skipped when its value is empty.
        inflateItemView(R.layout.sms_flim_detail_item, mContext.getResources()
                .getString(R.string.sms_film), movie);
        inflateItemView(R.layout.sms_flim_detail_item, mContext.getResources()
                .getString(R.string.sms_cinema), cinema);
        inflateItemView(R.layout.sms_flim_detail_item, mContext.getResources()
                .getString(R.string.sms_session), time);
        inflateItemView(R.layout.sms_flim_detail_item, mContext.getResources()
                .getString(R.string.sms_ticket), ticket);
    }

    /**
     * Puts the first pair into the code views and the second pair into the validity views. A pair
     * is shown only when both its label and its number are non-empty; otherwise both of its views
     * are set to GONE.
     */
    private void setViewData(String key, String value, String key2,
            String value2) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            mMovieCodeName.setVisibility(View.GONE);
            mMovieCodeNum.setVisibility(View.GONE);
        } else {
            mMovieCodeName.setVisibility(View.VISIBLE);
            mMovieCodeNum.setVisibility(View.VISIBLE);

            mMovieCodeName.setText(key);
            mMovieCodeNum.setText(value);
        }

        if (TextUtils.isEmpty(key2) || TextUtils.isEmpty(value2)) {
            mMovieValidName.setVisibility(View.GONE);
            mMovieValidNum.setVisibility(View.GONE);
        } else {
            mMovieValidName.setVisibility(View.VISIBLE);
            mMovieValidNum.setVisibility(View.VISIBLE);

            mMovieValidName.setText(key2);
            mMovieValidNum.setText(value2);
        }
    }

    /**
     * bindActionButton
     * 
     * @param json
     * @param buttonJson
     * @param times
     */
    private void bindActionButton(final JSONObject json, JSONObject buttonJson,
            String times) {
        // 点击主动作
        mBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击事件--主动作
                try {
                    // card_type is read with getInt here. A JSONException skips only the analytics
                    // call, and the SMS compose screen still opens.
                    Analysis.trackOnClickItemEvent(mContext, Analysis.getSmsViewKey(json.getInt("card_type")), 
                            "10", VIEW_TYPE, Analysis.getSmsType(json.getInt("card_type")), "1");
                } catch (JSONException e2) {
                    PALog.e(VIEW_TYPE, e2.getMessage());
                }
                // 启动系统短信
                String phone = json.optString("sms_phone_number");
                Intent intent = new Intent();  
                // FLAG_ACTIVITY_NEW_TASK lets the activity start when mContext is not an Activity
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                intent.setAction(Intent.ACTION_SENDTO);
                // Opens a compose screen addressed to sms_phone_number, restricted to the
                // messaging package.
                intent.setData(Uri.parse("smsto:" + phone));  
                intent.setPackage(SMS_PACKAGENAME);
                mContext.startActivity(intent);  
            }
        });

        // 按钮按两类做不同展示
        if (null != cardButtonJson) {
            JSONArray buttonArr = null;
            if (null != buttonJson) {
                // Any "times" value other than the two array names leaves buttonArr null. btnSize
                // then becomes 0 and the row is cleared and hidden.
                if ("init_button".equals(times)) {
                    buttonArr = buttonJson.optJSONArray("init_button");
                } else if ("event_button".equals(times)) {
                    buttonArr = buttonJson.optJSONArray("event_button");
                }
            }

            final int btnSize = buttonArr == null ? 0 : buttonArr.length();
            if (btnSize == 0) {
                mCardActions.removeAllViews();
                mCardActions.setVisibility(View.GONE);
            } else {
                mCardActions.setVisibility(View.VISIBLE);

                // Old buttons are removed before rebuilding, so a reused view does not collect
                // buttons from earlier bindings.
                mCardActions.removeAllViews();
                for (int i = 0; i < btnSize; i++) {
                    try {
                        final JSONObject actionJson = (JSONObject) buttonArr.get(i);
                        View buttonView = View
                                .inflate(mContext, R.layout.sms_card_action, null);
                        // Each button gets a layout weight of 1.0, so buttons split the row's
                        // space equally.
                        buttonView
                                .setLayoutParams(new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        1.0f));
                        // Backgrounds by count: one button uses single; two use left and right;
                        // three use left, single and right. For more than three buttons, no
                        // background is set here.
                        if (btnSize == 1) {
                            setLayoutBg(buttonView, mContext,
                                    R.drawable.card_button_single);
                        }

                        if (btnSize == 2) {
                            if (i == 0) {
                                setLayoutBg(buttonView, mContext,
                                        R.drawable.card_button_left);
                            } else {
                                setLayoutBg(buttonView, mContext,
                                        R.drawable.card_button_right);
                            }
                        }

                        if (btnSize == 3) {
                            if (i == 0) {
                                setLayoutBg(buttonView, mContext,
                                        R.drawable.card_button_left);
                            } else if (i == 1) {
                                setLayoutBg(buttonView, mContext,
                                        R.drawable.card_button_single);
                            } else {
                                setLayoutBg(buttonView, mContext,
                                        R.drawable.card_button_right);
                            }
                        }
                        TextView mName = (TextView) buttonView.findViewById(R.id.name);

                        String title = actionJson.optString("title");
                        // The title is handed to StringUtil for a resource id. The text is set
                        // only when the returned id is positive; otherwise the text from the
                        // inflated layout stays.
                        int stringIdFromRes = StringUtil.getStringIdFromRes(title);
                        if (stringIdFromRes > 0) {
                            mName.setText(stringIdFromRes);
                        }

                        int cardType = 0;
                        try {
                            cardType = json.getInt("card_type");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Text colour follows card_type, and group and movie share one colour. For
                        // other types the layout's colour is kept.
                        switch (cardType) {
                            // 1：火车票
                            case 1:
                                mName.setTextColor(getResources().getColor(R.color.sms_train_button));
                                break;
                            // 2：机票
                            case 2:
                                mName.setTextColor(getResources().getColor(R.color.sms_airplane_button));
                                break;
                            // 9：团购
                            case 9:
                                mName.setTextColor(getResources().getColor(R.color.sms_group_button));
                                break;
                            // 10：电影票
                            case 10:
                                mName.setTextColor(getResources().getColor(R.color.sms_group_button));
                                break;

                            default:
                                break;
                        }

                        buttonView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Uses optInt, so a missing card_type reports 0 instead of
                                // throwing.
                                Analysis.trackOnClickButtonEvent(mContext,
                                        Analysis.getSmsBtnKey(json.optInt("card_type")),
                                        "10",
                                        VIEW_TYPE,
                                        actionJson.optString("title"));
                                // json and actionJson are captured per button, so each button
                                // launches with its own definition.
                                setViewIntent(json, actionJson);
                            }
                        });
                        mCardActions.addView(buttonView);
                    } catch (JSONException e) {
                        // An element that fails with a JSONException is logged and skipped; the
                        // remaining buttons are still added.
                        PALog.e(VIEW_TYPE, "e", e);
                    }
                }
            }
        }
    }

    /**
     * setViewIntent
     * 
     * @param json
     * @param buttonJson
     */
    private void setViewIntent(JSONObject json, JSONObject buttonJson) {
        // Builds an intent from one button definition: the action, an optional explicit component,
        // data chosen by callType, and extras mapped from "params". It then starts the intent.
        String action = buttonJson.optString("action");
        String packageName = buttonJson.optString("packageName");
        String className = buttonJson.optString("className");
        int callType = buttonJson.optInt("callType");
        String uriBase = buttonJson.optString("uriBase");
        PALog.i(VIEW_TYPE, action + "--" + callType + "--" + packageName + "--" + uriBase + "--");

        Intent intent = null;
        // Reads the same field as action above. An empty action gives an intent with no action,
        // which then depends on the component or data to resolve.
        if(TextUtils.isEmpty(buttonJson.optString("action"))){
            intent = new Intent();
        }else{
            intent = new Intent(buttonJson.optString("action"));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // An explicit component is set only when both the package and the class name are given.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
            // setComponent
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
        }
        if (!TextUtils.isEmpty(uriBase)) {
            // setData
            // callType 1: the uri as is; 2: the uri base followed by the group phone number

            if (1 == callType) {
                intent.setData(Uri.parse(uriBase));

            } else if (2 == callType) {
                String phone = json.optString("group_phone_number");
                intent.setData(Uri.parse(uriBase + phone));
            }
        }

        JSONObject params = buttonJson.optJSONObject("params");
        if (null != params) {
            // Each entry in "params" becomes a string extra. A value made only of digits is passed
            // literally; any other value is treated as a field name in the SMS JSON, and that
            // field's value is passed. For example, {"n":"2","c":"code_number1"} gives n="2" and c
            // set to the SMS's code_number1.
            Iterator<String> iterator = params.keys();
            while (iterator.hasNext()) {
                String key = iterator.next() + "";
                String jsonKey = params.optString(key);
                if (jsonKey.matches("[0-9]+")) {
                    intent.putExtra(key, jsonKey);
                } else {
                    String value = convertValue(json, jsonKey);
                    intent.putExtra(key, value);
                }
            }
        }

        // startActivity; a target that no installed app handles is only logged
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            PALog.e(VIEW_TYPE, "ActivityNotFoundException", e);
        }
    }

    /**
     * Returns "" for an empty key. optString also gives "" when the field is missing.
     */
    private String convertValue(JSONObject json, String jsonKey) {
        String value = "";
        if (!TextUtils.isEmpty(jsonKey)) {
            value = json.optString(jsonKey);
        }
        return value;
    }

    /**
     * inflateItemView
     * 
     * @param rId
     * @param key
     * @param value
     */
    private void inflateItemView(int rId, String key, String value) {
        // Appends one label/value row to mSubBody, so the order of calls sets the row order. A row
        // with an empty value is not added, but an empty label is allowed.
        if (!TextUtils.isEmpty(value)) {
            View goodsView = View.inflate(mContext, rId, null);
            TextView goodName = (TextView) goodsView.findViewById(R.id.info_text1);
            goodName.setText(key);
            TextView goodContent = (TextView) goodsView.findViewById(R.id.info_text2);
            goodContent.setText(value);
            mSubBody.addView(goodsView);
        }
    }

    /**
     * Hides every body that has been inflated (uninflated ones are null and skipped), then shows
     * the requested one. After that it sets mSubBody's background and padding for that type.
     */
    private void showCardBody(View view) {
        if (mTrainBody != null) {
            mTrainBody.setVisibility(View.GONE);
        }
        if (mAirplaneBody != null) {
            mAirplaneBody.setVisibility(View.GONE);
        }
        if (mGroupBody != null) {
            mGroupBody.setVisibility(View.GONE);
        }
        if (mMovieBody != null) {
            mMovieBody.setVisibility(View.GONE);
        }
        if (view == mTrainBody) {
            mTrainBody.setVisibility(View.VISIBLE);
        } else if (view == mAirplaneBody) {
            mAirplaneBody.setVisibility(View.VISIBLE);
        } else if (view == mGroupBody) {
            mGroupBody.setVisibility(View.VISIBLE);
        } else if (view == mMovieBody) {
            mMovieBody.setVisibility(View.VISIBLE);
        }

        if (view == mMovieBody) {
            mSubBody.setBackground(getResources().getDrawable(R.drawable.card_last));
            // setPadding takes pixel values. The movie layout pads top and bottom, while group
            // buying pads only the top.
            mSubBody.setPadding(82, 50, 82, 50);
        }
        
        if(view == mGroupBody){
            mSubBody.setBackground(getResources().getDrawable(R.drawable.card_middle));
            mSubBody.setPadding(82, 50, 82, 0);
        }

        // Train and flight change only the padding here; the background is left as it is.
        if(view == mTrainBody || view == mAirplaneBody){
            mSubBody.setPadding(82, 0, 82, 0);
        }
    }
    
    /**
     * Passes "" as the default, so an empty value clears the view's text.
     */
    private void setTextView(TextView v, CharSequence value) {
        setTextView(v, value, "");
    }

    /**
     * A null view is ignored. An empty value shows the given default instead of the value.
     */
    private void setTextView(TextView v, CharSequence value, CharSequence defautValue) {
        if (v != null) {
            if (TextUtils.isEmpty(value)) {
                v.setText(defautValue);
            } else {
                v.setText(value);
            }
        }
    }
    
    /**
     * Inflates a new divider on every call, because a view can have only one parent and each
     * divider is added as a separate child.
     */
    private View createLineDashGap() {
        View dashLine = View.inflate(mContext, R.layout.divider_horizontal_dash, null);
        dashLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        // Each divider is drawn in a software layer.
        dashLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return dashLine;
    }
}
