/*
 * Loads one user's profile from the server using the "userId" extra and the current user's uid. It
 * then fills in the name, a line with the id, and a round avatar. The result is set only on
 * success, so a failed or unfinished load leaves the caller with the default cancelled result.
 */
package com.valbevel.imsdk.contact.activity;

import android.content.Intent;

import com.valbevel.base.R;
import com.valbevel.base.activity.BaseActivity;
import com.valbevel.base.databinding.ActivitySimpleDetailBinding;
import com.valbevel.base.http.HttpData;
import com.valbevel.imsdk.contact.api.FriendDetailApi;
import com.valbevel.imsdk.contact.model.ContactEntity;

import unnamed.CurrentUser;
import unnamed.EmptyHttpListener;
import unnamed.HttpCallback;
import unnamed.HttpHelper;
import unnamed.ImageLoader;

/** A user ("userId") as the server has them; once shown, RESULT_OK with userId, avatar, nickOrRemark, isDisabled. */
public class ContactDetailActivity extends BaseActivity<ActivitySimpleDetailBinding> {
    @Override
    public void initView() {
        setTitle(getString(R.string.contact_detail_title));
        String userId = getIntent().getStringExtra("userId");
        // The server is asked about userId on behalf of the current user, so both uids go in the
        // request.
        HttpHelper.post(this, new FriendDetailApi().setFriendUserUid(userId).setUserUid(CurrentUser.getUid()),
                new HttpCallback<HttpData<ContactEntity>>(new EmptyHttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<ContactEntity> result) {
                        ContactEntity contact = result.getData();
                        // The remark if one is set, otherwise the nickname.
                        mBinding.tvName.setText(contact.getNickNameOrRemark());
                        mBinding.tvInfo.setText(getString(R.string.contact_detail_info, userId));
                        // The placeholder shows until the avatar image has loaded.
                        ImageLoader.getInstance().load(contact.getAvatar()).placeholder(R.drawable.ic_row_placeholder)
                                .circleCrop(true).into(mBinding.ivAvatar);
                        // The result is only set, not delivered yet: the screen stays open, and
                        // the values go back when the user leaves it.
                        setResult(RESULT_OK, new Intent().putExtra("userId", userId).putExtra("avatar", contact.getAvatar())
                                .putExtra("nickOrRemark", contact.getNickNameOrRemark())
                                .putExtra("isDisabled", contact.isStatusDisabled()));
                    }
                });
    }

    @Override
    public void onEvent() {
    }
}
