/*
 * Chooses the card view for each suggestion by trying an ordered list of factories and using the
 * first that accepts it, both to build the view and to name its view type. The constructor fills
 * that list once and also registers broadcast and remote-control receivers from several modules,
 * so building this manager starts those listeners as a side effect. The union of all factory view
 * types is built lazily on first request and then cached, which holds only while the list stays as
 * the constructor left it.
 */
package com.miui.home.launcher.assistant.ui.view.factory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.launcher.assistant.interfaces.CardViewFactory;
import com.miui.home.launcher.assistant.modules.AssistantReceiver;
import com.miui.home.launcher.assistant.modules.DailyGreetingReceiver;
import com.miui.home.launcher.assistant.modules.LocationReceiver;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionCursor;
import com.miui.home.launcher.assistant.modules.UnusualWeatherReceiver;
import com.miui.home.launcher.assistant.modules.UserQuery;
import com.miui.home.launcher.assistant.modules.searchableitems.AgendaItem;
import com.miui.home.launcher.assistant.modules.searchableitems.DiDiItem;
import com.miui.home.launcher.assistant.modules.searchableitems.MusicItem;
import com.miui.home.launcher.assistant.modules.searchableitems.WidgetItem;
import com.miui.home.launcher.assistant.ui.view.AgendaCardView;
import com.miui.home.launcher.assistant.ui.view.AppsCardView;
import com.miui.home.launcher.assistant.ui.view.CtaCardView;
import com.miui.home.launcher.assistant.ui.view.DailyGreetingCardView;
import com.miui.home.launcher.assistant.ui.view.DiDiCardView;
import com.miui.home.launcher.assistant.ui.view.DuokanCardView;
import com.miui.home.launcher.assistant.ui.view.ExpressCardView;
import com.miui.home.launcher.assistant.ui.view.FunctionLaunchCardView;
import com.miui.home.launcher.assistant.ui.view.GroupTypeCardView;
import com.miui.home.launcher.assistant.ui.view.GuideCardView;
import com.miui.home.launcher.assistant.ui.view.MapCardView;
import com.miui.home.launcher.assistant.ui.view.MusicCardView;
import com.miui.home.launcher.assistant.ui.view.RechargeCardView;
import com.miui.home.launcher.assistant.ui.view.SmarthomeCardView;
import com.miui.home.launcher.assistant.ui.view.SmsCardView;
import com.miui.home.launcher.assistant.ui.view.SportCardView;
import com.miui.home.launcher.assistant.ui.view.TaxiUberCardView;
import com.miui.home.launcher.assistant.ui.view.UnusualWeatherCardView;
import com.miui.home.launcher.assistant.ui.view.WidgetCardView;
import com.miui.home.launcher.assistant.ui.view.receiver.FunctionLaunchReceiver;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * The interface is named in full because it shares this class's simple name.
 */
public class CardViewManager implements com.miui.home.launcher.assistant.interfaces.CardViewManager {
    private static final String TAG = "CardViewManager";

    /**
     * Order is the priority: when more than one factory accepts a suggestion, the earliest added
     * wins. The list is only appended to and iterated.
     */
    private List<CardViewFactory> mCardViewFactoryList = new LinkedList<CardViewFactory>();
    /**
     * Null until getCardViewTypes first runs; after that it holds the cached union.
     */
    private HashSet<String> mViewTypes;

    public CardViewManager(Context context) {
        //插入第一个Factory，若搜索结果的Style是group类型，则由它设置对应的View
        addCardViewFactory(new GroupTypeCardView.Factory(context));
        addCardViewFactory(new WidgetCardView.Factory(context));
        addCardViewFactory(new AppsCardView.Factory(context));
        addCardViewFactory(new ExpressCardView.Factory(context));
        addCardViewFactory(new RechargeCardView.Factory(context));
        addCardViewFactory(new MapCardView.Factory(context));
        addCardViewFactory(new SportCardView.Factory(context));
        addCardViewFactory(new MusicCardView.Factory(context));
        addCardViewFactory(new SmarthomeCardView.Factory(context));
        addCardViewFactory(new DuokanCardView.Factory(context));
        addCardViewFactory(new TaxiUberCardView.Factory(context));
        addCardViewFactory(new SmsCardView.Factory(context));
        addCardViewFactory(new FunctionLaunchCardView.Factory(context));
        addCardViewFactory(new CtaCardView.Factory(context));
        addCardViewFactory(new GuideCardView.Factory(context));
        addCardViewFactory(new DailyGreetingCardView.Factory(context));
        addCardViewFactory(new AgendaCardView.Factory(context));
        addCardViewFactory(new DiDiCardView.Factory(context));
        // Receiver registration is interleaved with factory setup and runs on every construction;
        // FunctionLaunchReceiver, for one, registers its receiver again on each call.
        MusicItem.getInstance(context).registerRemoteController();//音乐接收远程线控
        WidgetItem.getInstance(context).registerReceiver();//widget接收变化
        // Added last, so weather cards only get suggestions that no earlier factory accepted.
        addCardViewFactory(new UnusualWeatherCardView.Factory(context));
        AssistantReceiver.getInstance().registerReceiver(context);
        LocationReceiver.registerReceiver(context);//定位接收变化
        DailyGreetingReceiver.getInstance(context).registerReceiver();//每日问候接收变化
        AgendaItem.getInstance(context).registerReceiver();//接收广播刷新
        FunctionLaunchReceiver.getInstance(context).registerReceiver();//小组件通过广播来更新
        UnusualWeatherReceiver.getInstance(context).registerReceiver(); //天气出现异常的时候显示
        DiDiItem.getInstance(context).registerReceiver();
    }


    private void addCardViewFactory(CardViewFactory cardViewFactory) {
        mCardViewFactoryList.add(cardViewFactory);
    }

    @Override
    public View getView(SuggestionCursor cursor, UserQuery userQuery,
                        View convertView, ViewGroup parent, int positon) {
        // Stays null when no factory accepts the suggestion; convertView is then not used.
        View view = null;
        for (CardViewFactory factoryInterface : mCardViewFactoryList) {
            if (factoryInterface.canCreateCardView(cursor)){
                view = factoryInterface.createCardView(
                        cursor, userQuery, convertView, parent, positon);
                // Stopping at the first match keeps the list order as the priority rule.
                break;
            }
        }
        return view;

    }

    @Override
    public Collection<String> getCardViewTypes() {
        // Built once from every factory's types; a set, so a type named by two factories appears
        // once. The cached set itself is returned, so a caller that changes it changes later
        // results too.
        if (mViewTypes == null){
            mViewTypes = new HashSet<String>();
            for (CardViewFactory factoryInterface : mCardViewFactoryList) {
                Collection<String> types = factoryInterface.getCardViewTypes();
                mViewTypes.addAll(types);
            }
        }
        return mViewTypes;
    }

    @Override
    public String getViewType(Suggestion suggestion) {
        // Same first-match walk as getView, so the type named here belongs to the factory that
        // would build the view; null when none accepts.
        String result = null;
        for (CardViewFactory factoryInterface : mCardViewFactoryList) {
            if (factoryInterface.canCreateCardView(suggestion)){
                result = factoryInterface.getCardViewType(suggestion);
                break;
            }
        }
        return result;
    }
}
