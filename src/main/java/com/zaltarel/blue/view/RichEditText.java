package com.zaltarel.blue.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zaltarel.bean.SubmitTextImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Post text with pictures between the lines. Each picture is an image span on its own line that
 * remembers the file it came from; getTextImage cuts the content into text and picture blocks.
 */
public class RichEditText extends EditText {

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the picture on a line of its own at the cursor. */
    public void addImage(Bitmap bitmap, String path) {
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        if (bitmap != null) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int w = width > 0 ? Math.min(width, bitmap.getWidth()) : bitmap.getWidth();
            drawable.setBounds(0, 0, w, bitmap.getWidth() == 0 ? 0 : w * bitmap.getHeight() / bitmap.getWidth());
        }
        SpannableString image = new SpannableString(path);
        image.setSpan(new ImageSpan(drawable, path), 0, path.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Editable text = getText();
        int start = Math.max(getSelectionStart(), 0);
        text.insert(start, "\n");
        text.insert(start + 1, image);
        text.insert(start + 1 + path.length(), "\n");
        setSelection(start + path.length() + 2);
    }

    private ImageSpan[] getImageSpans() {
        final Editable text = getText();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        Arrays.sort(spans, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan a, ImageSpan b) {
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
        return spans;
    }

    public int getImageCount() {
        return getImageSpans().length;
    }

    /** The pictures' files, in text order. */
    public List<String> getImages() {
        List<String> images = new ArrayList<>();
        for (ImageSpan span : getImageSpans()) {
            images.add(span.getSource());
        }
        return images;
    }

    /** The content as blocks in order: text (type 0, blank stretches left out) and pictures (type 1, text = file). */
    public List<SubmitTextImage> getTextImage() {
        Editable text = getText();
        List<SubmitTextImage> list = new ArrayList<>();
        int from = 0;
        for (ImageSpan span : getImageSpans()) {
            addText(list, text.subSequence(from, text.getSpanStart(span)).toString());
            SubmitTextImage image = new SubmitTextImage();
            image.setType(1);
            image.setText(span.getSource());
            list.add(image);
            from = text.getSpanEnd(span);
        }
        addText(list, text.subSequence(from, text.length()).toString());
        return list;
    }

    private static void addText(List<SubmitTextImage> list, String s) {
        s = s.trim();
        if (s.length() > 0) {
            SubmitTextImage block = new SubmitTextImage();
            block.setType(0);
            block.setText(s);
            list.add(block);
        }
    }
}
