/*
 * Turns the main activity layout into an object holding typed references to its views. Callers use
 * either inflate overload, which builds the view tree and then hands it to bind, or call bind
 * directly on a tree that already exists. bind looks up every required child by id and refuses to
 * build a binding if any one of them is absent. The resulting fields are final and set once in the
 * private constructor.
 */
package com.tornevel.subtimer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornevel.subtimer.R;

/**
 * {@code ActivityMainBinding} is a generated ViewBinding implementation for the
 * activity_main.xml layout file.
 * 
 * <p>The ViewBinding 提供了用于访问布局文件中定义的视图的类型安全的属性:
 * <ul>
 *   <li>Button (btn_start) => {@link #btnStart}  按钮
 *   <li>TextView (device_text) => {@link #deviceText}  设备信息文本
 *   <li>TextView (expire_text) => {@link #expireText}  过期日期文本
 *   <li>TextView (resolution_text) => {@link #resolutionText}  分辨率文本
 *   <li>LinearLayout (root) => {@link #root}  根布局
 *   <li>LinearLayout (status_card) => {@link #statusCard}  状态卡片
 *   <li>TextView (status_text) => {@link #statusText}  状态文本
 *   <li>TextView (version_text) => {@link #versionText}  版本信息文本
 * </ul>
 * 
 * <p>使用 ViewBinding 后，可以直接通过绑定对象的字段引用视图,而不是用  findViewById()。例如:
 * <pre>
 * ActivityMainBinding binding = ActivityMainBinding.inflate(inflater);
 * View rootView = binding.getRoot();
 * TextView textView = binding.expireText;
 * </pre>
 */

public final class ActivityMainBinding implements ViewBinding {
    /**
     * The ScrollView that getRoot returns. It is the outermost view of the tree, not the
     * LinearLayout held in the root field.
     */
    private final ScrollView rootView;

    public final Button btnStart;
    
    public final TextView deviceText;
    
    public final TextView expireText;
    
    public final TextView resolutionText;
    
    /**
     * A LinearLayout found by the id root inside the scroll view. It is a child view and is never
     * the object getRoot returns.
     */
    public final LinearLayout root;
    
    public final LinearLayout statusCard;
    
    public final TextView statusText;
    
    public final TextView versionText;
    

	/**
	 * Only bind calls this constructor, and only after every lookup has found its view, so no
	 * field is ever null.
	 */
	private ActivityMainBinding(ScrollView rootView, Button btnStart, TextView deviceText, TextView expireText,
                                TextView resolutionText,
                                LinearLayout root, LinearLayout statusCard, TextView statusText, TextView versionText) 
		{
		this.rootView = rootView;
        this.btnStart = btnStart;
        this.deviceText = deviceText;
		this.expireText = expireText;
		this.resolutionText = resolutionText;
        this.root = root;
        this.statusCard = statusCard;
        this.statusText = statusText;
        this.versionText = versionText;
	}

    @Override
    public ScrollView getRoot() {
        return rootView;
    }


    /** 调用此方法即可实例化 ActivityMainBinding
     *
     * @param inflater LayoutInflater 用于膨胀布局
     * @return 一个新创建的视图绑定的物体。
     */
	public static ActivityMainBinding inflate(LayoutInflater inflater) {
		// Passes a null parent and false, so the new tree is returned detached and no parent
		// receives it.
		return inflate(inflater, null, false);
	}
    
    /**调用此方法从 XML 布局资源构建实际视图对象并绑定。
     *
     * @param inflater LayoutInflater 用于膨胀新的视图。
     * @param parent 这个视图的父对象。
     * @param attachToParent 一个布尔值，指示返回视图是否应该添加到父项。
     * @return 新建的视图绑定对象。
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                              boolean attachToParent) {
    	// Always inflates with attachToRoot false, because that call returns the inflated layout
    	// itself rather than the parent. Attaching is then done by hand below, so bind always
    	// receives the layout root either way.
    	View view = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null, or this call throws a
            // NullPointerException.
            parent.addView(view);
        }
        return bind(view);
    }

    public static ActivityMainBinding bind(View rootView) {
        /*逐个查找视图，任何一个缺失都会抛出异常并给出缺失的资源名*/
		int id;
        // Each step stores its id in id before searching, so a break leaves id naming the first
        // missing view. The return inside the block skips the throw when every view is found.
        missingId: {
            id = R.id.btn_start;
            Button btnStart_t = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnStart_t == null) {
                break missingId;
            }

            id = R.id.device_text;
            TextView deviceText_t = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (deviceText_t == null) {
                break missingId;
            }

            id = R.id.expire_text;
            TextView expireText_t = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (expireText_t == null) {
                break missingId;
            }

            id = R.id.resolution_text;
            TextView resolutionText_t = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (resolutionText_t == null) {
                break missingId;
            }

            id = R.id.root;
            LinearLayout root_t = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (root_t == null) {
                break missingId;
            }

            id = R.id.status_card;
            LinearLayout statusCard_t = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (statusCard_t == null) {
                break missingId;
            }

            id = R.id.status_text;
            TextView statusText_t = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (statusText_t == null) {
                break missingId;
            }

            id = R.id.version_text;
            TextView versionText_t = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (versionText_t == null) {
                break missingId;
            }

            // rootView must really be a ScrollView, or this cast throws a ClassCastException after
            // all lookups have succeeded.
            return new ActivityMainBinding((ScrollView) rootView, btnStart_t, deviceText_t, expireText_t,
                    resolutionText_t, root_t, statusCard_t, statusText_t, versionText_t);
        }
        // The error names the id that caused the break. For example, if status_card is absent, id
        // still holds R.id.status_card, and the message ends with that resource's full name, such
        // as package:id/status_card.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
