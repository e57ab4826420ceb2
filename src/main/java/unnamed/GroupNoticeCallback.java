/*
 * Receives one group notice, or a failure with its code and message, on the main thread.
 */
package unnamed;

import com.valbevel.imsdk.db.greendao.GroupEntity;

/**
 * One group notice; 41034 = it was deleted. Delivered on the main thread.
 */
public interface GroupNoticeCallback {
    void onSuccess(GroupEntity.GroupNoticeDTO notice);

    void onFail(int code, String msg);
}
