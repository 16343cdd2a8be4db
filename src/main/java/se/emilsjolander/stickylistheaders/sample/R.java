package se.emilsjolander.stickylistheaders.sample;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
	public static final class array {
		public static final int countries=0x7f040000;
	}
	public static final class attr {
		public static final int hasStickyHeaders=0x7f010000;
		public static final int isDrawingListUnderStickyHeader=0x7f010001;
	}
	public static final class color {
		public static final int header_normal=0x7f050000;
		public static final int header_pressed=0x7f050001;
		public static final int menu_section_header=0x7f050002;
	}
	public static final class drawable {
		public static final int header_selector=0x7f020000;
		public static final int ic_launcher=0x7f020001;
	}
	public static final class id {
		public static final int clear=0x7f090005;
		public static final int empty=0x7f090003;
		public static final int list=0x7f090002;
		public static final int refresh_layout=0x7f090001;
		public static final int restore=0x7f090006;
		public static final int text=0x7f090004;
		public static final int text1=0x7f090000;
	}
	public static final class layout {
		public static final int header=0x7f030000;
		public static final int list_footer=0x7f030001;
		public static final int list_header=0x7f030002;
		public static final int main=0x7f030003;
		public static final int test_list_item_layout=0x7f030004;
	}
	public static final class menu {
		public static final int activity_menu=0x7f080000;
	}
	public static final class string {
		public static final int app_name=0x7f060000;
		public static final int clear=0x7f060002;
		public static final int empty=0x7f060001;
		public static final int restore=0x7f060003;
	}
	public static final class style {
		public static final int MenuSectionHeader=0x7f070000;
	}
	public static final class styleable {
		/** 
		 Attributes that can be used with a StickyListHeadersListView.
		 <p>Includes the following attributes:</p>
		 <table>
 <colgroup align="left" />
 <colgroup align="left" />
 <tr><th>Attribute</th><th>Description</th></tr>
 <tr><td><code>{@link #StickyListHeadersListView_android_cacheColorHint android:cacheColorHint}</code></td><td></td></tr>
 <tr><td><code>{@link #StickyListHeadersListView_android_choiceMode android:choiceMode}</code></td><td></td></tr>
 <tr><td><code>{@link #StickyListHeadersListView_android_clipToPadding android:clipToPadding}</code></td><td></td></tr>
 <tr><td><code>{@link #StickyListHeadersListView_android_divider android:divider}</code></td><td></td></tr>
 <tr><td><code>{@link #StickyListHeadersListView_android_dividerHeight android:dividerHeight}</code></td><td></td></tr>
 <tr><td><code>{@link #StickyListHeadersListView_android_drawSelectorOnTop android:drawSelectorOnTop}</code></td><td></td></tr>
 <tr><td><code>{@link #StickyListHeadersListView_android_fadingEdgeLength android:fadingEdgeLength}</code></td><td></td></tr>
 <tr><td><code>{@link #StickyListHeadersListView_android_fastScrollAlwaysVisible android:fastScrollAlwaysVisible}</code></td><td></td></tr>
 <tr><td><code>{@link #StickyListHeadersListView_android_fastScrollEnabled android:fastScrollEnabled}</code></td><td></td></tr>
 <tr><td><code>{@link #StickyListHeadersListView_android_listSelector android:listSelector}</code></td><td></td></tr>
 <tr><td><code>{@link #StickyListHeadersListView_android_overScrollMode android:overScrollMode}</code></td><td></td></tr>
 <tr><td><code>{@link #StickyListHeadersListView_android_padding android:padding}</code></td><td></td></tr>
 <tr><td><code>{@link #StickyListHeadersListView_android_paddingBottom android:paddingBottom}</code></td><td></td></tr>
 <tr><td><code>{@link #StickyListHeadersListView_android_paddingLeft android:paddingLeft}</code></td><td></td></tr>
 <tr><td><code>{@link #StickyListHeadersListView_android_paddingRight android:paddingRight}</code></td><td></td></tr>
 <tr><td><code>{@link #StickyListHeadersListView_android_paddingTop android:paddingTop}</code></td><td></td></tr>
 <tr><td><code>{@link #StickyListHeadersListView_android_requiresFadingEdge android:requiresFadingEdge}</code></td><td></td></tr>
 <tr><td><code>{@link #StickyListHeadersListView_android_scrollbarStyle android:scrollbarStyle}</code></td><td></td></tr>
 <tr><td><code>{@link #StickyListHeadersListView_android_scrollbars android:scrollbars}</code></td><td></td></tr>
 <tr><td><code>{@link #StickyListHeadersListView_android_scrollingCache android:scrollingCache}</code></td><td></td></tr>
 <tr><td><code>{@link #StickyListHeadersListView_android_transcriptMode android:transcriptMode}</code></td><td></td></tr>
 <tr><td><code>{@link #StickyListHeadersListView_hasStickyHeaders hasStickyHeaders}</code></td><td></td></tr>
 <tr><td><code>{@link #StickyListHeadersListView_isDrawingListUnderStickyHeader isDrawingListUnderStickyHeader}</code></td><td></td></tr>
 </table>
		 @see #StickyListHeadersListView_android_cacheColorHint
		 @see #StickyListHeadersListView_android_choiceMode
		 @see #StickyListHeadersListView_android_clipToPadding
		 @see #StickyListHeadersListView_android_divider
		 @see #StickyListHeadersListView_android_dividerHeight
		 @see #StickyListHeadersListView_android_drawSelectorOnTop
		 @see #StickyListHeadersListView_android_fadingEdgeLength
		 @see #StickyListHeadersListView_android_fastScrollAlwaysVisible
		 @see #StickyListHeadersListView_android_fastScrollEnabled
		 @see #StickyListHeadersListView_android_listSelector
		 @see #StickyListHeadersListView_android_overScrollMode
		 @see #StickyListHeadersListView_android_padding
		 @see #StickyListHeadersListView_android_paddingBottom
		 @see #StickyListHeadersListView_android_paddingLeft
		 @see #StickyListHeadersListView_android_paddingRight
		 @see #StickyListHeadersListView_android_paddingTop
		 @see #StickyListHeadersListView_android_requiresFadingEdge
		 @see #StickyListHeadersListView_android_scrollbarStyle
		 @see #StickyListHeadersListView_android_scrollbars
		 @see #StickyListHeadersListView_android_scrollingCache
		 @see #StickyListHeadersListView_android_transcriptMode
		 @see #StickyListHeadersListView_hasStickyHeaders
		 @see #StickyListHeadersListView_isDrawingListUnderStickyHeader
		*/
		public static final int[] StickyListHeadersListView = {
			0x0101007f, 0x010100d5, 0x010100d6, 0x010100d7,
			0x010100d8, 0x010100d9, 0x010100de, 0x010100e0,
			0x010100eb, 0x010100fb, 0x010100fc, 0x010100fe,
			0x01010100, 0x01010101, 0x01010129, 0x0101012a,
			0x0101012b, 0x01010226, 0x010102c1, 0x01010335,
			0x010103a5, 0x7f010000, 0x7f010001
		};
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#scrollbarStyle}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name android:scrollbarStyle
		*/
		public static final int StickyListHeadersListView_android_scrollbarStyle = 0;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#padding}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name android:padding
		*/
		public static final int StickyListHeadersListView_android_padding = 1;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#paddingLeft}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name android:paddingLeft
		*/
		public static final int StickyListHeadersListView_android_paddingLeft = 2;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#paddingTop}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name android:paddingTop
		*/
		public static final int StickyListHeadersListView_android_paddingTop = 3;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#paddingRight}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name android:paddingRight
		*/
		public static final int StickyListHeadersListView_android_paddingRight = 4;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#paddingBottom}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name android:paddingBottom
		*/
		public static final int StickyListHeadersListView_android_paddingBottom = 5;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#scrollbars}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name android:scrollbars
		*/
		public static final int StickyListHeadersListView_android_scrollbars = 6;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#fadingEdgeLength}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name android:fadingEdgeLength
		*/
		public static final int StickyListHeadersListView_android_fadingEdgeLength = 7;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#clipToPadding}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name android:clipToPadding
		*/
		public static final int StickyListHeadersListView_android_clipToPadding = 8;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#listSelector}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name android:listSelector
		*/
		public static final int StickyListHeadersListView_android_listSelector = 9;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#drawSelectorOnTop}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name android:drawSelectorOnTop
		*/
		public static final int StickyListHeadersListView_android_drawSelectorOnTop = 10;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#scrollingCache}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name android:scrollingCache
		*/
		public static final int StickyListHeadersListView_android_scrollingCache = 11;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#transcriptMode}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name android:transcriptMode
		*/
		public static final int StickyListHeadersListView_android_transcriptMode = 12;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#cacheColorHint}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name android:cacheColorHint
		*/
		public static final int StickyListHeadersListView_android_cacheColorHint = 13;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#divider}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name android:divider
		*/
		public static final int StickyListHeadersListView_android_divider = 14;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#dividerHeight}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name android:dividerHeight
		*/
		public static final int StickyListHeadersListView_android_dividerHeight = 15;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#choiceMode}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name android:choiceMode
		*/
		public static final int StickyListHeadersListView_android_choiceMode = 16;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#fastScrollEnabled}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name android:fastScrollEnabled
		*/
		public static final int StickyListHeadersListView_android_fastScrollEnabled = 17;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#overScrollMode}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name android:overScrollMode
		*/
		public static final int StickyListHeadersListView_android_overScrollMode = 18;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#fastScrollAlwaysVisible}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name android:fastScrollAlwaysVisible
		*/
		public static final int StickyListHeadersListView_android_fastScrollAlwaysVisible = 19;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#requiresFadingEdge}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name android:requiresFadingEdge
		*/
		public static final int StickyListHeadersListView_android_requiresFadingEdge = 20;
		/**
		  <p>This symbol is the offset where the {@link R.attr#hasStickyHeaders}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name hasStickyHeaders
		*/
		public static final int StickyListHeadersListView_hasStickyHeaders = 21;
		/**
		  <p>This symbol is the offset where the {@link R.attr#isDrawingListUnderStickyHeader}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.
		  @attr name isDrawingListUnderStickyHeader
		*/
		public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader = 22;
	};
}
