/*
 * Screen for managing a group's admins and its master, opened through start with the group's
 * chatId and the caller's groupRole. initView reads both extras, shows the change-master row only
 * for one role value and creates the admin list adapter. onEvent wires the clicks and starts
 * loadMembers, whose reply fills the adapter. Removing a row asks the server to drop that admin,
 * and if it fails the list is read again. Adding admins goes through a picker screen, and a
 * successful return reloads the list. refreshAdminVisibility reads the adapter, so the adapter
 * must exist before any load reply arrives.
 */
package com.valbevel.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valbevel.base.activity.BaseActivity;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.adapter.AdminAdapter;
import com.valbevel.im.chat.databinding.ActivityGroupSetManagerBinding;
import com.valbevel.imsdk.netty.model.GroupMember;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionCallback;
import unnamed.IntentRouter;
import unnamed.GroupMembersCallback;
import unnamed.MessageStore;
import unnamed.ToastHelper;

public class GroupSetManagerActivity  extends BaseActivity<ActivityGroupSetManagerBinding> {

   /**
    * Set from the launch intent in initView and passed unchanged to every server call and picker
    * intent.
    */
   private String chatId ;

   private int groupRole;
   private AdminAdapter adminAdapter;
   /**
    * Last list returned by queryGroupMembers, replaced whole on each reply.
    */
   private List<GroupMember> members = new ArrayList<>();

   public static void start(Context context, String chatId, int groupRole) {
      Intent intent = new Intent(context, GroupSetManagerActivity.class);
      intent.putExtra("chatId", chatId);
      intent.putExtra("groupRole", groupRole);
      context.startActivity(intent);
   }

   @Override
   public void initView() {
      setTitle(getString(R.string.group_manager_set_manager));

      chatId = getIntent().getStringExtra("chatId");
      groupRole = getIntent().getIntExtra("groupRole",0);
      // Only role value 2 shows the change-master row. Any other value hides it, including the
      // default 0 used when the extra is missing.
      if(groupRole == 2){
         mBinding.groupChangeMasterLayout.setVisibility(View.VISIBLE);
      }else{
         mBinding.groupChangeMasterLayout.setVisibility(View.GONE);
      }
      LinearLayoutManager manager = new LinearLayoutManager(this);
      mBinding.adminRv.setLayoutManager(manager);
      adminAdapter = new AdminAdapter(this, R.layout.item_admin, new AdminAdapter.OnRemoveListener() {
         @Override
         public void onRemove(String uid) {
            // Visibility is recomputed from the adapter's data as it stands when the callback
            // fires, before the removal request is sent. A successful reply changes nothing on
            // screen.
            refreshAdminVisibility();
            removeAdmin(uid);
         }
      });
      mBinding.adminRv.setAdapter(adminAdapter);

   }

   private void refreshAdminVisibility() {
      // A non-empty list is shown and the change-admin row takes the top-rounded background. With
      // no rows the list is hidden and the row becomes fully rounded.
      if (adminAdapter.getData().size()>0)  {
         mBinding.groupAdminList.setVisibility(View.VISIBLE);
         mBinding.groupChangeAdminLayout.setBackgroundResource(R.drawable.selector_top_round_corner_12_white);
      } else {
         mBinding.groupAdminList.setVisibility(View.GONE);
         mBinding.groupChangeAdminLayout.setBackgroundResource(R.drawable.selector_round_corner_12_white);
      }
   }

   private void refreshAdmins() {
      // An empty reply leaves the adapter's previous rows in place, but visibility is still
      // recomputed from whatever the adapter holds.
      if(members.size()>0) {
         adminAdapter.setList(members);
      }
      refreshAdminVisibility();
   }
   private void loadMembers() {
      MessageStore.getInstance().queryGroupMembers(chatId, new GroupMembersCallback() {
         @Override
         public void onMembers(List<GroupMember> list) {
            members = list;
            refreshAdmins();
         }

         @Override
         public void onFail(int code, String msg) {
            ToastHelper.showText(msg);
         }
      });
   }

   private void removeAdmin(String uid) {
      ArrayList<String > ids = new ArrayList<>();
      ids.add(uid);
      // Always sends a one-element list holding the uid of the removed row. The false flag is
      // passed as is.
      MessageStore.getInstance().removeGroupAdmins(chatId, ids,false, new ActionCallback() {
         @Override
         public void onSuccess() {
         }

         @Override
         public void onFail(int code, String msg) {
            // The server keeps the admin: the list is read again so that the row comes back.
            ToastHelper.showText(msg);
            loadMembers();
         }
      });
   }

   @Override
   public void onEvent() {
      click(mIvLeftBack, this::onBackClick);
      click(mBinding.groupChangeMasterLayout,this::openMasterPicker);
      click(mBinding.groupChangeAdminLayout,this::openAdminPicker);
      loadMembers();
   }

   private void openMasterPicker(View view) {
      // Started without a result, so returning from this picker does not reload the list.
      Intent intent = IntentRouter.createIntent("com.valbevel.imsdk.contact.activity.GroupContactActivity");

      intent.putExtra("mChatId",chatId);
      intent.putExtra("operateType", 1);
      startActivity(intent);
   }

   private void openAdminPicker(View view) {
      Intent intent = IntentRouter.createIntent("com.valbevel.imsdk.contact.activity.GroupContactActivity");
      intent.putExtra("mChatId",chatId);
      intent.putExtra("operateType", 2);
      // Request code 104 is matched in onActivityResult to reload the members.
      startActivityForResult(intent,104);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Both checks must pass. A cancelled picker or any other request code leaves the list as it
      // is.
      if (resultCode == RESULT_OK && requestCode == 104) {
         loadMembers();
      }
   }

   private void onBackClick(View v) {
      finish();
   }
}
