package com.tornerex.u00817.utils;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

public class UIHelper {

    /**
     * obj 에 선언된 View 필드마다 필드 이름과 같은 id 의 view 를 넣는다.
     * Fragment 는 자기 getView() 안에서, Activity 는 content 안에서 찾는다. 없는 id 면 그대로 둔다.
     */
    public static void mappingViews(Object obj) {
        // Call only once the view exists: a Fragment's getView() is null before onCreateView
        // returns, and root is used right away.
        View root;
        if (obj instanceof Fragment) {
            root = ((Fragment) obj).getView();
        } else {
            root = ((Activity) obj).findViewById(android.R.id.content);
        }
        String packageName = root.getContext().getPackageName();
        // Only fields declared on obj's own class are filled, not inherited ones, and each name
        // must equal an id resource name.
        for (Field field : obj.getClass().getDeclaredFields()) {
            if (!View.class.isAssignableFrom(field.getType())) continue;
            int id = root.getResources().getIdentifier(field.getName(), "id", packageName);
            View view = id == 0 ? null : root.findViewById(id);
            if (view == null) continue;
            try {
                field.setAccessible(true);
                field.set(obj, view);
            } catch (Exception e) {
                LogUtil.e("mappingViews " + field.getName() + " : " + e);
            }
        }
    }
}
