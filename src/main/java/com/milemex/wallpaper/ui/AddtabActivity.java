/*
 * Lets the user type a tag and returns it to the activity that started this one for a result. A
 * text watcher swaps the two header buttons, showing cancel while the field is empty and confirm
 * once it holds text. Cancel returns RESULT_CANCELED, and confirm returns RESULT_OK with the text
 * under "tab".
 */
package com.milemex.wallpaper.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.milemex.wallpaper.R;

/**
 * 图片添加标签内容
 * 
 */
public class AddtabActivity extends Activity implements View.OnClickListener{

    private ImageView ivCancel;
    private ImageView ivSure;
    private EditText etAddtab;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addtab);
        initUI();
    }

    private void initUI() {
        ivCancel=(ImageView) findViewById(R.id.iv_upload_cancleat);
        ivCancel.setOnClickListener(this);
        
        ivSure=(ImageView) findViewById(R.id.iv_upload_sureat);
        ivSure.setOnClickListener(this);
        
        etAddtab=(EditText) findViewById(R.id.et_upload_addtab);
        etAddtab.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Checks the field's current text after every edit, so clearing it brings back
                // cancel and hides confirm.
                if(etAddtab.getText().toString().equals("")){
                    ivCancel.setVisibility(View.VISIBLE);
                    ivSure.setVisibility(View.GONE);
                }else{
                    ivSure.setVisibility(View.VISIBLE);
                    ivCancel.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_upload_cancleat:
            // The class named here only builds the result intent; setResult delivers it to
            // whichever activity called.
            Intent intent1 = new Intent(this,UpLoadPicActivity.class);
            setResult(RESULT_CANCELED, intent1);
            finish();
            break;
        case R.id.iv_upload_sureat:
            Intent intent2=new Intent(this,UpLoadPicActivity.class);
            // The text is returned as typed, with no trimming, so spaces alone count as a tag.
            String tab=etAddtab.getText().toString();
            intent2.putExtra("tab", tab);
            setResult(RESULT_OK, intent2);
            finish();
            break;
        }
        
    }
}
