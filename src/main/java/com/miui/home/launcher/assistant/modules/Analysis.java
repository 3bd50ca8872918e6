/*
 * Sends analytics events and keeps small lookup tables for them. Each track method first checks
 * CardStatusUtil.getCardStatus(context, "key_cta") on the caller's thread. Only when that check is
 * false does it queue a task on ThreadPool. The task builds a string array laid out by the
 * AnalysisConfig index constants and passes it, with an event name, to
 * TransmissionProvider.invokeService. The rest is process-wide static state, namely a parameter
 * map, two URI maps and a title counter, plus pure helpers that turn SMS content type codes,
 * legacy card keys and weights into analytics values.
 */
package com.miui.home.launcher.assistant.modules;

import android.content.Context;

import com.miui.home.launcher.assistant.provider.TransmissionProvider;
import com.miui.home.launcher.assistant.util.CardStatusUtil;
import com.miui.home.launcher.assistant.util.ThreadPool;

import java.util.HashMap;

public class Analysis {
	/**
	 * Filled by put, queried by containsKey and emptied by clear; a later put with the same key
	 * replaces the earlier value.
	 */
	private static HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Maps a URI to its description, read back by getDesFromUri; an unknown URI gives null.
	 */
	private static HashMap<String, String> uriDescriptions = new HashMap<String, String>();
	// key: uri, value: position
    private static HashMap<String, String> uriPositions = new HashMap<String, String>();
	/**
	 * Raised and lowered by addTitleCount and decreaseTitleCount with no bound, so it can go below
	 * zero; only resetTitleCount returns it to 0.
	 */
	private static int sTitleCount = 0;
	
	/**
	 * Private so the class is used only through its static members.
	 */
	private Analysis(){
	}

	//Active
	public static void trackPageStart(final Context context, final int cardQuantity) {
        // The gate is read before queuing, so when it is true no task is created at all.
        if(!CardStatusUtil.getCardStatus(context, "key_cta")) {
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // One argument, the card count as decimal text; for example, 7 becomes {"7"}.
                    final String[] args = new String[] { String.valueOf(cardQuantity) };
                    TransmissionProvider.getInstance(context).invokeService(args, AnalysisConfig.TRACK_PAGE_START, null, null);
                }
            });
        }
	}

    public static void trackScreenCards(final Context context, final String cardKey, final int location, final int cardsItemQuantity, final String pkg) {
        if(!CardStatusUtil.getCardStatus(context, "key_cta")) {
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Five slots placed by the TRACK_SCREEN_CARDS_* indices; the key gets PREFIX,
                    // so cardKey "apps" is sent as "card_view_apps".
                    final String[] args = new String[5];
                    args[AnalysisConfig.TRACK_SCREEN_CARDS_TYPE] = AnalysisConfig.CATEGORY_CARDS;
                    args[AnalysisConfig.TRACK_SCREEN_CARDS_KEY] = AnalysisConfig.PREFIX + cardKey;
                    args[AnalysisConfig.TRACK_SCREEN_CARDS_LOCATION] = String.valueOf(location);
                    args[AnalysisConfig.TRACK_SCREEN_CARDS_ITEM_QUANTITY] = String.valueOf(cardsItemQuantity);
                    // A null package is sent as the empty string.
                    args[AnalysisConfig.TRACK_SCREEN_CARDS_ITEM_SOURCE] = pkg == null ? "" : pkg;
                    TransmissionProvider.getInstance(context).invokeService(args, AnalysisConfig.TRACK_SCREEN_CARDS_EVENT, null, null);
                }
            });
        }
    }
	
    public static void trackOnClickItemEvent(final Context context, final String key, final String cardId, final String cardName, final String itemName, final String itemLocation) {
        if(!CardStatusUtil.getCardStatus(context, "key_cta")) {
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Six slots placed by the TRACK_ONCLICK_* indices, with the card ID at 2
                    // before the card name at 3; the key goes without PREFIX, and null arguments
                    // stay null in the array.
                    final String[] args = new String[6];
                    args[AnalysisConfig.TRACK_ONCLICK_ITEM_CATEGORY] = AnalysisConfig.CATEGORY_CARDS;
                    args[AnalysisConfig.TRACK_ONCLICK_ITEM_KEY] = key;
                    args[AnalysisConfig.TRACK_ONCLICK_CARD_ID] = cardId;
                    args[AnalysisConfig.TRACK_ONCLICK_CARD_NAME] = cardName;
                    args[AnalysisConfig.TRACK_ONCLICK_ITEM_NAME] = itemName;
                    args[AnalysisConfig.TRACK_ONCLICK_ITEM_LOCATION] = itemLocation;
                    TransmissionProvider.getInstance(context).invokeService(args, AnalysisConfig.TRACK_ONCLICK_ITEM_EVENT, null, null);
                }
            });
        }
	}
    
    public static void trackOnClickButtonEvent(final Context context, final String key, final String cardId, final String cardName, final String buttonName) {
        if(!CardStatusUtil.getCardStatus(context, "key_cta")) {
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Five slots: the button name takes index 4, which the item form uses for the
                    // item name, and there is no location slot.
                    final String[] args = new String[5];
                    args[AnalysisConfig.TRACK_ONCLICK_ITEM_CATEGORY] = AnalysisConfig.CATEGORY_CARDS;
                    args[AnalysisConfig.TRACK_ONCLICK_ITEM_KEY] = key;
                    args[AnalysisConfig.TRACK_ONCLICK_CARD_ID] = cardId;
                    args[AnalysisConfig.TRACK_ONCLICK_CARD_NAME] = cardName;
                    args[AnalysisConfig.TRACK_ONCLICK_BUTTON_NAME] = buttonName;
                    TransmissionProvider.getInstance(context).invokeService(args, AnalysisConfig.TRACK_ONCLICK_BUTTON_EVENT, null, null);
                }
            });
        }
    }
    
    public static void trackOnClickSearchEvent(final Context context) {
        if(!CardStatusUtil.getCardStatus(context, "key_cta")) {
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // This event carries no arguments, so a null array is passed.
                    TransmissionProvider.getInstance(context).invokeService(null, AnalysisConfig.TRACK_ONCLICK_SEARCH_EVENT, null, null);
                }
            });
        }
    }
    
	/**
	 * Unlike trackPageStart, the count arrives already as text and is sent unchanged.
	 */
	public static void trackPageEnd(final Context context, final String cardQuantity) {
        if(!CardStatusUtil.getCardStatus(context, "key_cta")) {
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    final String[] args = new String[] { cardQuantity };
                    TransmissionProvider.getInstance(context).invokeService(args, AnalysisConfig.TRACK_PAGE_END, null, null);
                }
            });
        }
	}
	
	//Container
	public static void put(String key, String value) {
		params.put(key, value);
	}

	//Key is uri and value is description
	public static void putUriDes(String uri, String des) {
		uriDescriptions.put(uri, des);
	}

	public static String getDesFromUri(String uri) {
		return uriDescriptions.get(uri);
	}
    
    //Key is uri and value is position
    public static void putUriPos(String uri, String pos) {
        uriPositions.put(uri, pos);
    }
    
    public static String getPosFromUri(String uri) {
        return uriPositions.get(uri);
    }

	/**
	 * Empties only params; the URI maps and the title counter keep their contents.
	 */
	public static void clear() {
		params.clear();
	}

	//Click Count
	public static void resetTitleCount() {
		sTitleCount = 0;
	}

	public static void addTitleCount() {
		sTitleCount++;
	}

	public static void decreaseTitleCount() {
		sTitleCount--;
	}

	public static int getTitleCount() {
		return sTitleCount;
	}
	
	public static boolean containsKey(String key) {
		return params.containsKey(key);
	}
	
	/**
	 * Content type codes 1, 2, 9 and 10 map to names; for example, 9 gives "groupon", and any
	 * other code gives the empty string.
	 */
	public static String getSmsType(int cntType) {
		String smsType = "";
		switch (cntType) {
			case 1:
				smsType = "train";
				break;
			case 2:
				smsType = "airplane";
				break;
			case 9:
				smsType = "groupon";
				break;
			case 10:
				smsType = "movie";
				break;
		}

		return smsType;
	}

	/**
	 * Uses the same codes as getSmsType but gives the item-click key; for example, 2 gives
	 * CARD_ITEM_CLICK_SMS_FLIGHT, and other codes give the empty string.
	 */
	public static String getSmsViewKey(int cntType) {
		String smsKey = "";
		switch (cntType) {
			case 1:
				smsKey = AnalysisConfig.CARD_ITEM_CLICK_SMS_TRAIN;
				break;
			case 2:
				smsKey = AnalysisConfig.CARD_ITEM_CLICK_SMS_FLIGHT;
				break;
			case 9:
				smsKey = AnalysisConfig.CARD_ITEM_CLICK_SMS_COUPON;
				break;
			case 10:
				smsKey = AnalysisConfig.CARD_ITEM_CLICK_SMS_MOVIE;
				break;
		}

		return smsKey;
	}

	/**
	 * Uses the same codes again for the button-click key; for example, 10 gives
	 * CARD_BUTTON_CLICK_SMS_MOVIE, and other codes give the empty string.
	 */
	public static String getSmsBtnKey(int cntType) {
		String smsKey = "";
		switch (cntType) {
			case 1:
				smsKey = AnalysisConfig.CARD_BUTTON_CLICK_SMS_TRAIN;
				break;
			case 2:
				smsKey = AnalysisConfig.CARD_BUTTON_CLICK_SMS_FLIGHT;
				break;
			case 9:
				smsKey = AnalysisConfig.CARD_BUTTON_CLICK_SMS_COUPON;
				break;
			case 10:
				smsKey = AnalysisConfig.CARD_BUTTON_CLICK_SMS_MOVIE;
				break;
		}

		return smsKey;
	}

	/**
	 * Renames a legacy card key to its current one; for example, "taxiuber" becomes "ride" and
	 * "widget" becomes "favorite". A key with no match, or null, is returned as it came, since
	 * each check calls equals on the constant.
	 */
	public static String getNewType(String type) {
		if (AnalysisConfig.CUSTOM.equals(type)) {
			type = AnalysisConfig.DYNAMIC;
		} else if (AnalysisConfig.RECHARGE.equals(type)) {
			type = AnalysisConfig.DATAUSAGE;
		} else if (AnalysisConfig.SPORT.equals(type)) {
			type = AnalysisConfig.STEPS;
		} else if (AnalysisConfig.TAXIUBER.equals(type)) {
			type = AnalysisConfig.RIDE;
		} else if (AnalysisConfig.MAP.equals(type)) {
			type = AnalysisConfig.COMMUTE;
		} else if (AnalysisConfig.SMS_GROUP.equals(type)) {
			type = AnalysisConfig.SMS_COUPON;
		} else if (AnalysisConfig.DUOKAN.equals(type)) {
			type = AnalysisConfig.NOVEL;
		} else if (AnalysisConfig.GUIDE.equals(type)) {
			type = AnalysisConfig.GUIDE1;
		} else if (AnalysisConfig.WIDGET.equals(type)) {
			type = AnalysisConfig.FAVORITE;
		}

		return type;
	}

	/**
	 * Exactly 1500 gives 0. Any other weight up to 3000 gives 1, including values below 1500 and
	 * the AssistantInfo default 2600. Anything above 3000 gives 2.
	 */
	public static int getTitleCountFromWeight (int weight) {
		int titleNum;
		if(weight == 1500) {
			titleNum = 0;
		} else if (weight <= 3000) {
			titleNum = 1;
		} else {
			titleNum = 2;
		}

		return titleNum;
	}
}
