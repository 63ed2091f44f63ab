/*
 * Caches user profiles by id in one process-wide instance and writes a chosen field (name, photo,
 * likes count or uploads count) into a given view. For a cached id the view is filled at once.
 * Otherwise the view and field are queued in tasks, and at most one RequestUserInfo per id is in
 * flight, tracked in watiResponse. When onRequestOk receives the user, it caches the user, fills
 * every queued view for that id in call order and drops the queue. The three maps are plain
 * HashMaps with no locking.
 */
package tools;

import Requests.RequestUserInfo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import data.ErrorResponse;
import data.PUser;

import interfaces.BaseRequestData;
import interfaces.IRequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class UserStorage implements IRequestCallback {
    public static final int USER_FIELD_NAME = 1;
    public static final int USER_FIELD_IMG = 2;
    public static final int USER_FIELD_LIKES = 3;
    public static final int USER_FIELD_UPLOADS = 4;
    /**
     * Pending fills per user id. On failure they are kept, so a later successful answer for the
     * same id still fills them.
     */
    private HashMap<Integer, ArrayList<OperationInfo>> tasks = new HashMap<Integer, ArrayList<OperationInfo>>();
    /**
     * Cache of received users by id, fed by onRequestOk and changed by modifyUser and
     * modifyUserPic.
     */
    private HashMap<Integer, PUser> users = new HashMap<Integer, PUser>();
    /**
     * Ids whose info request is in flight, so repeated fills for the same id send one request.
     */
    private HashSet<Integer> watiResponse = new HashSet<Integer>();

    private UserStorage() {
    }

    /**
     * The holder class is initialized on the first call, so the instance is created lazily, and
     * JVM class initialization runs only once.
     */
    public static UserStorage getInstance() {
        return UserStorage.SingletonHolder.instance;
    }

    /**
     * Only a cached user is changed; an unknown id is ignored and no request is sent.
     */
    public void modifyUserPic(int use_id, String url) {
        if (users.containsKey(use_id)) {
            users.get(use_id).photo = url;
        }
    }

    /**
     * Replaces the cached object only when the id is already cached.
     */
    public void modifyUser(int use_id, PUser user) {
        if (users.containsKey(use_id)) {
            users.put(use_id, user);
        }
    }

    /**
     * The widget must be a TextView for the name, likes and uploads fields and an ImageView for
     * the photo field, or the cast throws ClassCastException. An unknown field type does nothing
     * for a cached user but is still queued for an uncached one.
     */
    public void fillUserField(int use_id, int fild_type, View widget, Context contex) {
        if (users.containsKey(use_id)) {
            switch (fild_type) {
                case USER_FIELD_NAME: {
                    ((TextView) widget).setText(users.get(use_id).name);
                    break;
                }
                case USER_FIELD_IMG: {
                    // An empty photo URL leaves the ImageView unchanged.
                    if (users.get(use_id).photo.length() > 0) {
                        ImageHelper.getInstance().setPicture((ImageView) widget, users.get(use_id).photo, null, contex);
                    }
                    break;
                }
                case USER_FIELD_LIKES: {
                    ((TextView) widget).setText(String.valueOf(users.get(use_id).likes_cnt));
                    break;
                }
                case USER_FIELD_UPLOADS: {
                    ((TextView) widget).setText(String.valueOf(users.get(use_id).cnt));
                    break;
                }
                default:
                    break;
            }
        } else {
            // For example, two fills for id 7 before any answer: the first sends the request and
            // queues, the second only queues, and both are filled when the answer arrives.
            if (!watiResponse.contains(use_id)) {
                RequestUserInfo ruser = new RequestUserInfo();
                ruser.addOnOkCallback(this);
                ruser.addOnFailCallback(this);
                ruser.Request(use_id);
                watiResponse.add(use_id);
            }
            if (tasks.containsKey(use_id)) {
                tasks.get(use_id).add(new OperationInfo(fild_type, widget, contex));
            } else {
                ArrayList<OperationInfo> ooi = new ArrayList<OperationInfo>();
                ooi.add(new OperationInfo(fild_type, widget, contex));
                tasks.put(use_id, ooi);
            }
        }
    }

    @Override
    public void onRequestOk(BaseRequestData responce) {
        // 10 is the user info request type
        if (responce.requestType == 10) {
            // Type 10 answers are cast to PUser.
            PUser user = (PUser) responce;
            watiResponse.remove(user.id);
            users.put(user.id, user);
            if (tasks.containsKey(user.id)) {
                for (int i = 0; i < tasks.get(user.id).size(); i++) {
                    OperationInfo ooi = tasks.get(user.id).get(i);
                    switch (ooi.fildType) {
                        case USER_FIELD_NAME: {
                            ((TextView) ooi.widget).setText(user.name);
                            break;
                        }
                        case USER_FIELD_IMG: {
                            // Reads the photo back from the cache, which the line above just
                            // filled with this same user.
                            if (users.get(user.id).photo.length() > 0) {
                                ImageHelper.getInstance().setPicture((ImageView) ooi.widget, users.get(user.id).photo, null, ooi.contex);
                            }
                            break;
                        }
                        case USER_FIELD_LIKES: {
                            ((TextView) ooi.widget).setText(String.valueOf(user.likes_cnt));
                            break;
                        }
                        case USER_FIELD_UPLOADS: {
                            ((TextView) ooi.widget).setText(String.valueOf(user.cnt));
                            break;
                        }
                        default:
                            break;
                    }

                }
                // Drops the queue so each pending fill runs once.
                tasks.remove(user.id);
            }
        }
    }

    @Override
    public void onRequestFail(ErrorResponse errorResponse) {
        // the answer does not say whose info failed: each id still waiting is asked again next time
        if (errorResponse.requestType == 10)
            watiResponse.clear();
    }

    @Override
    public void onNewItems(BaseRequestData responce) {
    }

    private static class SingletonHolder {
        private static final UserStorage instance = new UserStorage();
    }

     /**
      * One deferred fill: which field goes into which view, and the Context needed to load a
      * picture.
      */
     private class OperationInfo{
        public int fildType;
        public View widget;
        public Context contex;

        public OperationInfo(int fildType, View widget, Context contex) {
            this.fildType = fildType;
            this.widget = widget;
            this.contex = contex;
        }
    }
}
