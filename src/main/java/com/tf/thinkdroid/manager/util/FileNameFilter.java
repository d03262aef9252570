package com.tf.thinkdroid.manager.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.manager.R;

/**
 * Input을 파일 이름으로 사용할 수 있는 문자열인지 검사하는 필터
 * 
 */
public final class FileNameFilter implements InputFilter {
    
    private Context context;
    private Toast toast;
    
    public FileNameFilter(Context c) {
        context = c;
    }

    /**
     * Only the inserted chunk (source) is checked, not the resulting whole name.
     */
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // An empty source is a deletion and is always allowed. Returning null keeps the input
        // unchanged.
        if (source.toString().equals("") || StoragePaths2.isValidFileName(source.toString())) {
            return null;
        }
        
        // One Toast is created lazily and reused for every rejection.
        if (toast==null) {
            toast = Toast.makeText(context, R.string.msg_invalid_filename, Toast.LENGTH_SHORT);
        }
        if (toast.getView() == null || !toast.getView().isShown()) { // a text toast has no view from target 30 on
            // 여러번 실행시 toast것이 갱신되지 않는 것 방지.
            toast.show();
        }
        
        // Returning an empty string drops the typed chunk.
        return "";
    };

}
/* vim: set expandtab ts=4 sw=4 sts=4 tw=100: */
