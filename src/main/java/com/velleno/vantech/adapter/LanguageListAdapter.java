/*
 * Lists LanguageModel entries by their text. The entry whose isCheck is true is drawn blue with
 * its check image shown, and every other entry is gray with the image hidden.
 */
package com.velleno.vantech.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.vantech.R;
import com.velleno.vantech.model.LanguageModel;

import java.util.List;

public class LanguageListAdapter extends BaseAdapter {
    private Context context;
    private List<LanguageModel> languageModelList;

    public LanguageListAdapter(Context context,List<LanguageModel> languageModelList){
        this.context = context;
        this.languageModelList = languageModelList;
    }
    @Override
    public int getCount() {
        return languageModelList == null ? 0 : languageModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return languageModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no state carries
        // over between rows.
        View view = View.inflate(context, R.layout.item_listview_language,null);
        TextView tvQuestion = (TextView) view.findViewById(R.id.tv_language_content);
        ImageView ivLanguage = (ImageView) view.findViewById(R.id.iv_language_check);
        LanguageModel languageModel = languageModelList.get(position);
        tvQuestion.setText(languageModel.getLanguageStr());
        tvQuestion.setTextColor(Color.parseColor("#555555"));
        ivLanguage.setVisibility(View.INVISIBLE);
        // The gray color and hidden image set just above are the unchecked defaults, and this
        // branch sets both again either way.
        if (languageModel.isCheck()){//是否选为当前语言
            tvQuestion.setTextColor(Color.parseColor("#44A9FF"));
            ivLanguage.setVisibility(View.VISIBLE);
        }else {
            tvQuestion.setTextColor(Color.parseColor("#555555"));
            ivLanguage.setVisibility(View.INVISIBLE);
        }

        return view;
    }

}
