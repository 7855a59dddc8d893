/*
 * Holds intent-extra key constants and lazily built option lists for the editors: Excel colours,
 * Word colours and fonts, signature and sign colours, seal tab labels and text styles. Each getter
 * fills its static list on the first call, while the list is empty, and returns that same mutable
 * instance every time. A caller that adds to a list changes it for everyone, and one that clears
 * it causes a rebuild on the next call. The remaining helpers convert a jxl RGB value to an
 * Android colour, load mind-map items from LitePal and collect file paths recursively.
 */
package com.velvivan.signature.fast.util;

import android.graphics.Color;

import com.velvivan.signature.fast.entity.MindMapItemModel;
import com.qmuiteam.qmui.util.QMUIColorHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jxl.format.Colour;
import jxl.format.RGB;

import org.litepal.LitePal;

public class ThisUtils {
	public static final String PARAMS_POSITION = "Position";
	public static final String PARAMS_SEAL     = "Seal";
	public static final String PARAMS_SIGN     = "Sign";
	public static final String PARAMS_MIND     = "Mind";
	public static final String PARAMS_TYPE     = "Type";

	public static final String PARAMS_WORD       = "Word";
	public static final String PARAMS_EXCEL      = "Excel";
	public static final String PARAMS_PDF        = "Pdf";
	public static final String PARAMS_PATH       = "Path";
	public static final String PARAMS_IMAGE_LIST = "ImageList";

	private static final ArrayList<String> SEAL_TYPE  = new ArrayList<>();
	private static final ArrayList<String> TEXT_TYPE  = new ArrayList<>();
	private static final ArrayList<Integer> SIGNATURE_COLOR = new ArrayList<>();
	private static final ArrayList<Colour> EXCEL_COLOUR = new ArrayList<>();
	private static final ArrayList<String> WORD_COLOR = new ArrayList<>();
	private static final ArrayList<String> WORD_FONT = new ArrayList<>();
	private static final ArrayList<Integer> SIGN_COLOR = new ArrayList<>();

	public static ArrayList<Colour> getExcelColour() {
		if (EXCEL_COLOUR.isEmpty()) {
			EXCEL_COLOUR.add(Colour.BLACK);
			EXCEL_COLOUR.add(Colour.GREY_80_PERCENT);
			EXCEL_COLOUR.add(Colour.GREY_50_PERCENT);
			EXCEL_COLOUR.add(Colour.GREY_40_PERCENT);
			EXCEL_COLOUR.add(Colour.GREY_25_PERCENT);
			EXCEL_COLOUR.add(Colour.WHITE);
			EXCEL_COLOUR.add(Colour.DARK_PURPLE);
			EXCEL_COLOUR.add(Colour.DARK_RED);
			EXCEL_COLOUR.add(Colour.PLUM2);
			EXCEL_COLOUR.add(Colour.RED);
			EXCEL_COLOUR.add(Colour.CORAL);
			EXCEL_COLOUR.add(Colour.ROSE);
			EXCEL_COLOUR.add(Colour.ORANGE);
			EXCEL_COLOUR.add(Colour.LIGHT_ORANGE);
			EXCEL_COLOUR.add(Colour.GOLD);
			EXCEL_COLOUR.add(Colour.TAN);
			EXCEL_COLOUR.add(Colour.VERY_LIGHT_YELLOW);
			EXCEL_COLOUR.add(Colour.IVORY);
			EXCEL_COLOUR.add(Colour.DARK_BLUE);
			EXCEL_COLOUR.add(Colour.BLUE);
			EXCEL_COLOUR.add(Colour.LIGHT_BLUE);
			EXCEL_COLOUR.add(Colour.SKY_BLUE);
			EXCEL_COLOUR.add(Colour.TURQUOISE);
			EXCEL_COLOUR.add(Colour.LIGHT_TURQUOISE);
			EXCEL_COLOUR.add(Colour.TEAL);
			EXCEL_COLOUR.add(Colour.GREEN);
			EXCEL_COLOUR.add(Colour.VIOLET);
			EXCEL_COLOUR.add(Colour.LIME);
			EXCEL_COLOUR.add(Colour.BRIGHT_GREEN);
			EXCEL_COLOUR.add(Colour.LIGHT_GREEN);
			EXCEL_COLOUR.add(Colour.BLUE_GREY);
			EXCEL_COLOUR.add(Colour.PERIWINKLE);
			EXCEL_COLOUR.add(Colour.LAVENDER);
			EXCEL_COLOUR.add(Colour.ICE_BLUE);
		}
		return EXCEL_COLOUR;
	}

	public static int getColor(RGB color) {
		// Color.rgb sets full opacity, so the jxl RGB value becomes an opaque packed ARGB int.
		return Color.rgb(color.getRed(), color.getGreen(), color.getBlue());
	}

	public static ArrayList<MindMapItemModel> getMindMapItems(String mindMapTime) {
		ArrayList<MindMapItemModel> items = new ArrayList<>();
		// Matches rows whose mindMapTime column equals the argument, and a new list is always
		// returned, which is empty when nothing matches.
		List<MindMapItemModel> itemModels = LitePal.where("mindMapTime=?", mindMapTime).find(MindMapItemModel.class);
		if (itemModels != null && itemModels.size() > 0) {
			items.addAll(itemModels);
		}
		return items;
	}

	/**
	 * Recurses into every subdirectory, hidden ones included, since isDirectory is checked before
	 * isHidden. Non-hidden files are appended to the passed list, which is also returned. A path
	 * that is not a directory, or a directory that can't be listed, leaves the list unchanged.
	 */
	public static List<String> getFiles(String realpath, List<String> files) {
		File realFile = new File(realpath);
		if (realFile.isDirectory()) {
			File[] subfiles = realFile.listFiles();
			if (subfiles == null) {
				return files;
			}
			for (File file : subfiles) {
				if (file.isDirectory()) {
					getFiles(file.getAbsolutePath(), files);
				} else if (!file.isHidden()) {
					files.add(file.getAbsolutePath());
				}
			}
		}
		return files;
	}

	/**
	 * Builds a palette of 8 hue groups with 6 entries each, 48 strings in all. Each group holds
	 * its dark colour, four blends toward its light colour and then the light colour itself.
	 */
	public static ArrayList<String> getWordColor() {
		if (WORD_COLOR.isEmpty()) {
			String[] black = {"#000000", "#DDDDDD"};
			String[] red = {"#FF0000", "#FFDDDD"};
			String[] orange = {"#FF8000", "#FFDECC"};
			String[] yellow = {"#FFFF00", "#FFFFDD"};
			String[] green = {"#00FF00", "#DDFFDD"};
			String[] cyan = {"#00FFFF", "#DDFFFF"};
			String[] blue = {"#0000FF", "#DDDDFF"};
			String[] purple = {"#800080", "#F8D3F8"};
			String[][] colors = {black, red, orange, yellow, green, cyan, blue, purple};
			for (int i = 0; i < colors.length; i++) {
				String[] color = colors[i];
				WORD_COLOR.add(color[0]);
				// 深色
				int from = Color.parseColor(color[0]);
				int end = Color.parseColor(color[1]);
				// j takes the values 2, 4, 6 and 8, so the blend fractions are 0.2, 0.4, 0.6 and
				// 0.8. For red, from is #FF0000 and end is #FFDDDD, and each step moves further
				// toward the pale tint.
				for (int j = 2; j < 10; j += 2) {
					String item;
					int colorResult = QMUIColorHelper.computeColor(from, end, j / 10f);
					item = QMUIColorHelper.colorToString(colorResult);
					// The string holds a single '#', so at most one "#FF" is removed here, right
					// after that '#'.
					item = item.replace("#FF", "#");
					WORD_COLOR.add(item);
				}
				WORD_COLOR.add(color[1]);
			}
			for(String item:WORD_COLOR){
				System.out.println("item="+item);
			}
		}
		return WORD_COLOR;
	}

	/**
	 * Packed ARGB ints, and parseColor sets full alpha on these six-digit hex strings.
	 */
	public static ArrayList<Integer> getSignColor() {
		if (SIGN_COLOR.isEmpty()) {
			SIGN_COLOR.add(Color.parseColor("#FF0000"));
			SIGN_COLOR.add(Color.parseColor("#2F6FF6"));
			SIGN_COLOR.add(Color.parseColor("#75FBFD"));
			SIGN_COLOR.add(Color.parseColor("#75FB4D"));
			SIGN_COLOR.add(Color.parseColor("#FDF651"));
			SIGN_COLOR.add(Color.parseColor("#F2A73B"));
			SIGN_COLOR.add(Color.parseColor("#1B2538"));
			SIGN_COLOR.add(Color.parseColor("#000000"));
		}
		return SIGN_COLOR;
	}

	public static ArrayList<String> getWordFont() {
		if (WORD_FONT.isEmpty()) {
			WORD_FONT.add("Arial");
			WORD_FONT.add("Arial Black");
			WORD_FONT.add("Comic Sans MS");
			WORD_FONT.add("Courier New");
			WORD_FONT.add("Helvetica Neue");
			WORD_FONT.add("Helvetica");
			WORD_FONT.add("Impact");
			WORD_FONT.add("Lucida Grande");
			WORD_FONT.add("Tahoma");
			WORD_FONT.add("Times New Roman");
			WORD_FONT.add("Verdana");
		}
		return WORD_FONT;
	}

	public static ArrayList<Integer> getSignatureColor() {
		if (SIGNATURE_COLOR.isEmpty()) {
			SIGNATURE_COLOR.add(Color.BLACK);
			SIGNATURE_COLOR.add(Color.parseColor("#545767"));
			SIGNATURE_COLOR.add(Color.parseColor("#FFC416"));
			SIGNATURE_COLOR.add(Color.parseColor("#59C23D"));
			SIGNATURE_COLOR.add(Color.parseColor("#FE4951"));
			SIGNATURE_COLOR.add(Color.parseColor("#FA6400"));
			SIGNATURE_COLOR.add(Color.parseColor("#3976FC"));
			SIGNATURE_COLOR.add(Color.parseColor("#3547EF"));
			SIGNATURE_COLOR.add(Color.parseColor("#0D880A"));
		}
		return SIGNATURE_COLOR;
	}


	/**
	 * Seal editor tab labels in display order. Callers that select a tab by index depend on this
	 * order.
	 */
	public static ArrayList<String> getype() {
		if (SEAL_TYPE.isEmpty()) {
			SEAL_TYPE.add("内容");
			SEAL_TYPE.add("效果");
			SEAL_TYPE.add("样式");
			SEAL_TYPE.add("字体");
		}
		return SEAL_TYPE;
	}

	/**
	 * Labels for the three title levels, from largest to smallest.
	 */
	public static ArrayList<String> getTextType() {
		if (TEXT_TYPE.isEmpty()) {
			TEXT_TYPE.add("主标题");
			TEXT_TYPE.add("副标题");
			TEXT_TYPE.add("小标题");
		}
		return TEXT_TYPE;
	}

}
