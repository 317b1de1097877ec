/*
 * Shows the current account's message list, trying the local message store first and the server
 * second. onCreate runs a local FetchMessagesTask; a non-logout error starts a remote fetch, a
 * logout error from either fetch calls navigateToBind, and a failed remote fetch shows the empty
 * layout. showMessages swaps the content view between an empty layout and a list, and rebuilds the
 * title bar for each. Tapping an item marks it read in memory, refreshes the list and opens the
 * detail page with request code 0, whose PlainResultIntent result leads to navigateToBind.
 */
package com.netease.mpay.usercenter.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.AccountUtils;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.CancelIntent;
import com.netease.mpay.intent.MessageIntentData;
import com.netease.mpay.intent.PlainResultIntent;
import com.netease.mpay.storage.module.MessageRecord;
import com.netease.mpay.task.FetchMessagesTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.ListAdapter;
import com.netease.mpay.widget.media.ImageRequest;
import com.netease.mpay.PluginFacade;

import java.util.ArrayList;
import java.util.Date;

public class UserMessageListActivity extends BaseTitleActivity {
    private Alerter2 loadingDialog;
    /**
     * Cached in onCreate before any fetch starts; showMessages and the binder read it for the
     * title and the icon size.
     */
    private Resources resources;
    private ListView messageListView;
    /**
     * Replaced each time a non-empty list is shown; onMessageClicked refreshes it after marking an
     * item read.
     */
    private ListAdapter messageAdapter;

    public UserMessageListActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected void onCloseAction() {
        // Close finishes through CancelIntent, while back only finishes the host activity.
        new CancelIntent().finishActivity(activity);
    }

    @Override
    protected void onBackAction() {
        activity.finish();
    }

    @Override
    protected AuthCallbackIntent parseIntentData(Intent intent) {
        // Supplies the game id, user type and common data used for fetching, image loading and
        // launching the detail page.
        return new AuthCallbackIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.resources = this.activity.getResources();
        this.loadingDialog = new Alerter2(this.activity);

        // 首先访问本地消息数据库，如果读取失败，则去访问服务端获取消息列表
        FetchMessagesTask local = new FetchMessagesTask(activity, ((AuthCallbackIntent) intentData).getGameId(), ((AuthCallbackIntent) intentData).getUserType(), FetchMessagesTask.FetchType.FETCH_HISTORY_LOCAL, new TaskCallback() {
            // A null list is ignored and leaves the screen as it is; an empty list still reaches
            // showMessages and shows the empty layout.
            public void onMessages(ArrayList messages) {
                if (messages != null) {
                    // 取到本地数据库中的消息
                    showMessages(messages);
                }
            }

            @Override
            public void onSuccess(Object o) {
                onMessages((ArrayList) o);
            }

            @Override
            public void onError(TaskError e, String desc) {
                // A logout error from the local fetch skips the server request entirely.
                if (e == TaskError.ERR_LOGOUT) {
                    // 没有登录态
                    navigateToBind();
                } else {
                    // 去服务端获取消息
                    new FetchMessagesTask(activity, ((AuthCallbackIntent) intentData).getGameId(), ((AuthCallbackIntent) intentData).getUserType(), FetchMessagesTask.FetchType.FETCH_HISTORY_REMOTE,
                            new TaskCallback() {
                                public void onMessages(ArrayList messages) {
                                    if (messages != null) {
                                        // 取到服务端的消息
                                        showMessages(messages);
                                    }
                                }

                                @Override
                                public void onSuccess(Object o) {
                                    onMessages((ArrayList) o);
                                }

                                @Override
                                public void onError(TaskError e, String desc) {
                                    // A remote logout error also calls navigateToBind; any other
                                    // remote error shows the empty layout, so the page is not left
                                    // without content.
                                    if (e == TaskError.ERR_LOGOUT) {
                                        // 没有登录态
                                        navigateToBind();
                                    } else {
                                        // 请求失败，展示空列表
                                        showMessages(new ArrayList());
                                    }
                                }
                            }).execute();
                }
            }
        });
        // 本地消息数据库取数据
        local.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 parsedData) {
        super.onActivityResult(requestCode, resultCode, data, parsedData);
        // Request code 0 is the one used to open the detail page; only a PlainResultIntent result
        // triggers navigateToBind.
        if (requestCode == 0 && parsedData instanceof PlainResultIntent) {
            navigateToBind();
        }
    }

    /**
     * Null and empty lists both get the empty layout with guide text built from the game title
     * template. setupTitleBar runs after each setContentView so it applies to the newly set
     * layout.
     */
    private void showMessages(ArrayList messages) {
        if ((messages == null) || (messages.isEmpty())) {
            this.activity.setContentView(R.layout.netease_mpay__login_game_message_empty_list);
            setupTitleBar();
            TextView guideTextView = (TextView) this.activity.findViewById(R.id.netease_mpay__return_tips);

            guideTextView.setText(AccountUtils.getGameTitle(this.activity,
                    ((AuthCallbackIntent) intentData).getGameId(),
                    R.string.netease_mpay__set_empty_mailbox_guide_template));
        } else {
            this.activity.setContentView(R.layout.netease_mpay__login_game_message_list);
            setupTitleBar();
            this.messageListView = ((ListView) this.activity.findViewById(R.id.netease_mpay__login_game_message_list));
            bindMessageAdapter(this.messageListView, messages);
        }
    }

    private void bindMessageAdapter(ListView listView, ArrayList messages) {
        // Pixel size from a dimension resource, used as both width and height of each message
        // icon.
        final int size = this.resources.getDimensionPixelSize(R.dimen.netease_mpay__ic_40);

        ListAdapter.ItemBinder itemBinder = new ListAdapter.ItemBinder() {

            @Override
            public void bind(View view, Object param, int position) {
                bindItem(view, (MessageRecord) param, position);
            }


            public void bindItem(View view, MessageRecord param, int position) {
                // The message logo serves as both loading and error image, and the image is loaded
                // with the application context.
                new ImageRequest(param.imageUrl, size, size).setErrorResId(R.drawable.netease_mpay__ic_message_logo).setLoadingResId(R.drawable.netease_mpay__ic_message_logo).display(
                        UserMessageListActivity.this.activity.getApplicationContext(), ((AuthCallbackIntent) intentData).getGameId(), view.findViewById(R.id.netease_mpay__login_message_insect));


                ((TextView) view.findViewById(R.id.netease_mpay__login_message_title)).setText(param.title);
                ((TextView) view.findViewById(R.id.netease_mpay__login_message_abstract)).setText(param.summary);
                ((TextView) view.findViewById(R.id.netease_mpay__login_message_date)).setText(DateFormat.format("yyyy-MM-dd", new Date(param.date)).toString());

                ImageView messageReadState = (ImageView) view.findViewById(R.id.netease_mpay__login_tool_new);
                // State 0 shows the new-message marker and 1 hides it; any other value leaves the
                // marker's visibility as the row view already had it.
                switch (param.readState) {
                    case 0:
                        messageReadState.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        messageReadState.setVisibility(View.INVISIBLE);
                        break;
                }

            }
        };
        // The adapter keeps the message list, item layout and binder; onMessageClicked later calls
        // notifyDataSetChanged on its inner adapter.
        this.messageAdapter = new ListAdapter(this.activity, listView, messages, R.layout.netease_mpay__login_game_message_item, itemBinder);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                // The row's item is looked up through the list view and cast to MessageRecord;
                // onMessageClicked ignores a null item.
                MessageRecord messageRecord = (MessageRecord) listView.getItemAtPosition(position);
                UserMessageListActivity.this.onMessageClicked(messageRecord);
                PluginFacade.playSound(1);
            }
        });
    }

    private void onMessageClicked(MessageRecord gameMessage) {
        if (gameMessage == null) {
            return;
        }
        // Only the in-memory record changes here; the refresh makes the marker disappear from that
        // row right away.
        gameMessage.readState = 1;
        this.messageAdapter.getAdapter().notifyDataSetChanged();
        MessageIntentData messageIntentData = new MessageIntentData(((AuthCallbackIntent) intentData).getCommonData(), gameMessage.messageId);
        // Request code 0 pairs with the check in onActivityResult.
        ActivityLauncher.launch(this.activity, ActivityLauncher.ActivityType.UserMessageDetailActivity, messageIntentData, null, 0);
    }

    private void navigateToBind() {
        // Finishes with a PlainResultIntent only when isViewAlive() returns false; otherwise
        // nothing happens.
        if (!isViewAlive()) {
            new PlainResultIntent().finishActivity(activity);
        }
    }

    /**
     * Shows both close and back buttons and the mailbox title, for either layout.
     */
    private void setupTitleBar() {
        showCloseButton(true);
        showBackButton(true);
        setTitleText(this.resources.getString(R.string.netease_mpay__set_mailbox));
    }
}
