/*
 * Builds a paged emoji picker that types into an EditText. getEmojiViews makes one GridView page
 * per block of sEmojiNumPerPage names from the lazily built em_1 to em_N list, adds a delete cell
 * to every page, and tags each grid with the target EditText. A shared click listener reads that
 * tag to insert text or send a delete key. Each name is used both as a drawable resource name for
 * the icon and as the name of a string constant below, which getEmojiText reads by reflection;
 * EmojiPagerAdapter serves the pages to a ViewPager.
 */
package com.sellevan.igo.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.sellevan.igo.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情
 */
public class EmojiUtils {
	
	/** 表情个数 */
	private static int sEmojiCount = 80;
	
	/** 每页表情数 */
	private static int sEmojiNumPerPage = 20;
	
	/** 表情列表 */
	private static List<String> sEmojiList;
	
	/**
	 * 表情适配器
	 */
	public static class EmojiGridAdapter extends ArrayAdapter<String> {
		
		/**
		 * Used to inflate cells and to look up drawables by name.
		 */
		private Context mContext;
		
		public EmojiGridAdapter(Context context, int resource, List<String> objects) {
			// The resource id passed here is only used by ArrayAdapter's own getView, which the
			// override below replaces.
			super(context, resource, objects);
			mContext = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Recycled cells are reused as they are and only the image is reset, so every cell
			// must reach the setImageResource call below.
			if (convertView == null) convertView = View.inflate(mContext, R.layout.view_emoji_item, null);
			
			ImageView image = (ImageView) convertView.findViewById(R.id.image_emoji);
			
			String emojiName = getItem(position);
			// getIdentifier returns 0 when no drawable has that name, so each name in the list,
			// including "remove_emoji", needs a matching drawable for its icon to show.
			int emojiId = mContext.getResources().getIdentifier(emojiName, "drawable", mContext.getPackageName());
			image.setImageResource(emojiId);
			
			return convertView;
		}
	}
	
	/**
	 * 表情页适配器
	 */
	public static class EmojiPagerAdapter extends PagerAdapter {
		
		private List<View> mViews;
		
		/**
		 * The given list is held, not copied; its size and order define the pages.
		 */
		public EmojiPagerAdapter(List<View> views) {
			mViews = views;
		}
		
		@Override
		public int getCount() {
			return mViews.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			((ViewPager) container).addView(mViews.get(position));
			return mViews.get(position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	/**
	 * 表情点击
	 */
	private static AdapterView.OnItemClickListener onEmojiItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			if (parent instanceof GridView) {
				
				GridView grid = (GridView) parent;
				
				ListAdapter adapter = grid.getAdapter();
				if (adapter instanceof ArrayAdapter<?>) {
					
					@SuppressWarnings("unchecked")
					ArrayAdapter<String> array = (ArrayAdapter<String>) adapter;
					
					// The tag is the EditText set in getEmojiGridView; a grid without that tag
					// ignores clicks.
					Object tag = grid.getTag();
					if (tag instanceof EditText) {
						
						EditText edit = (EditText) tag;
						String name = array.getItem(position);
						
						if (!"remove_emoji".equals(name)) {
							
							Editable editable = edit.getText();
							// Text goes in at the selection end. With "abc" and the cursor at 2, a
							// 2-char string gives "ab" plus the string plus "c", and the cursor
							// moves to 4, just after the insert.
							int pos = edit.getSelectionEnd();
							
							// Returns "" for an unknown name, so nothing is inserted and only the
							// cursor is set again.
							String text = getEmojiText(name);
							
							if (pos < edit.length()) {
								editable.insert(pos, text);
							} else {
								editable.append(text);
							}
							
							edit.setSelection(pos + text.length());
							
						} else {
							
							// 删除文字或者表情
							if (!TextUtils.isEmpty(edit.getText())) {
								// A Backspace press is simulated as key down then key up, so the
								// EditText applies its own deletion at the cursor.
								edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
								edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
							}
						}
					}
				}
			}
		}
	};
	
	/**
	 * 获取所有表情
	 * 
	 * @return 所有表情
	 */
	private static List<String> getEmojiList() {
		
		// Built once on first use; with the count at 80 it holds em_1 to em_80 in order, which is
		// also the order shown on the pages.
		if (sEmojiList == null) {
			
			sEmojiList = new ArrayList<String>();
			
			for (int i = 1; i <= sEmojiCount; i++) {
				String em = "em_" + i;
				sEmojiList.add(em);
			}
		}
		
		return sEmojiList;
	}
	
	/**
	 * 获取表情页面(20个)
	 */
	private static View getEmojiGridView(Context context, EditText edit, int page) {
		
		View view = View.inflate(context, R.layout.view_emoji_gridview, null);
		GridView grid = (GridView) view.findViewById(R.id.grid_emoji);
		
		List<String> list = getEmojiList();
		
		// Pages are numbered from 1: page 2 gives start 20 and stop 40, so it holds items em_21 to
		// em_40. The last page's stop is clamped to the list size when the count is not a multiple
		// of the page size.
		int start = (page - 1) * sEmojiNumPerPage;
		int stop = page * sEmojiNumPerPage;
		if (stop > list.size()) stop = list.size();
		
		List<String> temp = new ArrayList<String>();
		// The start check makes a page number below 1 yield a page holding only the delete cell.
		if (start >= 0 && stop <= list.size()) temp.addAll(list.subList(start, stop));
		
		// 加入删除文字或删除表情按钮
		temp.add("remove_emoji");
		
		// Each page's adapter gets at most sEmojiNumPerPage + 1 items: the page's names followed
		// by "remove_emoji".
		grid.setAdapter(new EmojiGridAdapter(context, 1, temp));
		grid.setTag(edit);
		grid.setOnItemClickListener(onEmojiItemClick);
		
		return view;
	}
	
	/**
	 * 获取表情页面个数
	 * 
	 * @return 个数
	 */
	public static int getPagerNum() {
		
		// Rounds up: 80 / 20 gives 4 with no remainder, so 4 pages; a count of 85 would give 4
		// plus 1 for the 5 leftover names.
		int num = sEmojiCount / sEmojiNumPerPage;
		if (sEmojiCount % sEmojiNumPerPage > 0) num++;
		
		return num;
	}
	
	/**
	 * 获取所有表情页面
	 */
	public static List<View> getEmojiViews(Context context, EditText edit) {
		
		// Fills the name list before the grids read it; getEmojiGridView would also build it on
		// demand.
		getEmojiList();
		
		List<View> views = new ArrayList<View>();
		// Same rounding as getPagerNum, so the number of views returned equals getPagerNum().
		int page = sEmojiCount / sEmojiNumPerPage;
		if (sEmojiCount % sEmojiNumPerPage > 0) page++;
		
		for (int i = 1; i <= page; i++) {
			views.add(getEmojiGridView(context, edit, i));
		}
		
		return views;
	}
	
	/**
	 * 根据名称获取表情文本
	 * 
	 * @param name 名称
	 * @return 表情文本
	 */
	public static String getEmojiText(String name) {
		
		try {
			
			// Looks up a public field of this class whose name equals the given name, so names
			// from getEmojiList map to the em_N constants. A name with no such field, or a null
			// name, ends in the catch and returns "".
			Class<?> clazz = Class.forName("com.sellevan.igo.utils.EmojiUtils");
			Field field = clazz.getField(name);
			return field.get(null).toString();
			
		} catch (Exception e) {}
		
		return "";
	}
	
	// 表情
	public static final String em_1 =  "\uD83D\uDE03";
	public static final String em_2 =  "\uD83D\uDE0D";
	public static final String em_3 =  "\uD83D\uDE12";
	public static final String em_4 =  "\uD83D\uDE33";
	public static final String em_5 =  "\uD83D\uDE01";
	public static final String em_6 =  "\uD83D\uDE18";
	public static final String em_7 =  "\uD83D\uDE09";
	public static final String em_8 =  "\uD83D\uDE20";
	public static final String em_9 =  "\uD83D\uDE1E";
	public static final String em_10 = "\uD83D\uDE25";
	public static final String em_11 = "\uD83D\uDE2D";
	public static final String em_12 = "\uD83D\uDE1D";
	public static final String em_13 = "\uD83D\uDE21";
	public static final String em_14 = "\uD83D\uDE23";
	public static final String em_15 = "\uD83D\uDE14";
	public static final String em_16 = "\uD83D\uDE04";
	public static final String em_17 = "\uD83D\uDE37";
	public static final String em_18 = "\uD83D\uDE1A";
	public static final String em_19 = "\uD83D\uDE13";
	public static final String em_20 = "\uD83D\uDE02";
	public static final String em_21 = "\uD83D\uDE0A";
	public static final String em_22 = "\uD83D\uDE22";
	public static final String em_23 = "\uD83D\uDE1C";
	public static final String em_24 = "\uD83D\uDE28";
	public static final String em_25 = "\uD83D\uDE30";
	public static final String em_26 = "\uD83D\uDE32";
	public static final String em_27 = "\uD83D\uDE0F";
	public static final String em_28 = "\uD83D\uDE31";
	public static final String em_29 = "\uD83D\uDE2A";
	public static final String em_30 = "\uD83D\uDE16";
	public static final String em_31 = "\uD83D\uDE0C";
	public static final String em_32 = "\uD83D\uDC7F";
	public static final String em_33 = "\uD83D\uDC7B";
	public static final String em_34 = "\uD83C\uDF85";
	public static final String em_35 = "\uD83D\uDC67";
	public static final String em_36 = "\uD83D\uDC66";
	public static final String em_37 = "\uD83D\uDC69";
	public static final String em_38 = "\uD83D\uDC68";
	public static final String em_39 = "\uD83D\uDC36";
	public static final String em_40 = "\uD83D\uDC31";
	public static final String em_41 = "\uD83D\uDC4D";
	public static final String em_42 = "\uD83D\uDC4E";
	public static final String em_43 = "\uD83D\uDC4A";
	public static final String em_44 = "\u270A";
	public static final String em_45 = "\u270C";
	public static final String em_46 = "\uD83D\uDCAA";
	public static final String em_47 = "\uD83D\uDC4F";
	public static final String em_48 = "\uD83D\uDC48";
	public static final String em_49 = "\uD83D\uDC46";
	public static final String em_50 = "\uD83D\uDC49";
	public static final String em_51 = "\uD83D\uDC47";
	public static final String em_52 = "\uD83D\uDC4C";
	public static final String em_53 = "\u2764";
	public static final String em_54 = "\uD83D\uDC94";
	public static final String em_55 = "\uD83D\uDE4F";
	public static final String em_56 = "\u2600";
	public static final String em_57 = "\uD83C\uDF19";
	public static final String em_58 = "\uD83C\uDF1F";
	public static final String em_59 = "\u26A1";
	public static final String em_60 = "\u2601";
	public static final String em_61 = "\u2614";
	public static final String em_62 = "\uD83C\uDF41";
	public static final String em_63 = "\uD83C\uDF3B";
	public static final String em_64 = "\uD83C\uDF43";
	public static final String em_65 = "\uD83D\uDC57";
	public static final String em_66 = "\uD83C\uDF80";
	public static final String em_67 = "\uD83D\uDC44";
	public static final String em_68 = "\uD83C\uDF39";
	public static final String em_69 = "\u2615";
	public static final String em_70 = "\uD83C\uDF82";
	public static final String em_71 = "\uD83D\uDD59";
	public static final String em_72 = "\uD83C\uDF7A";
	public static final String em_73 = "\uD83D\uDD0D";
	public static final String em_74 = "\uD83D\uDCF1";
	public static final String em_75 = "\uD83C\uDFE0";
	public static final String em_76 = "\uD83D\uDE97";
	public static final String em_77 = "\uD83C\uDF81";
	public static final String em_78 = "\u26BD";
	public static final String em_79 = "\uD83D\uDCA3";
	/**
	 * The constants run to em_80 to match sEmojiCount; a constant past that count is never offered
	 * by the picker unless the count is raised too.
	 */
	public static final String em_80 = "\uD83D\uDC8E";
}
