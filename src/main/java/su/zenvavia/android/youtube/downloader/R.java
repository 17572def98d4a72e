package su.zenvavia.android.youtube.downloader;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int list_background=0x7f050000;
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int button_background=0x7f020001;
        public static final int description_background=0x7f020002;
        public static final int download=0x7f020003;
        public static final int downloads=0x7f020004;
        public static final int empty_bitmap=0x7f020005;
        public static final int exit=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int list_item_background=0x7f020008;
        public static final int next=0x7f020009;
        public static final int previous=0x7f02000a;
        public static final int search=0x7f02000b;
        public static final int search_button_background_normal=0x7f02000c;
        public static final int search_button_background_pressed=0x7f02000d;
        public static final int settings=0x7f02000e;
        public static final int splash=0x7f02000f;
        public static final int tool_box_background=0x7f020010;
        public static final int video_entry_background=0x7f020011;
    }
    public static final class id {
        public static final int dialogTextView=0x7f060000;
        public static final int infoTextView=0x7f06000b;
        public static final int is3DCheckBox=0x7f06000a;
        public static final int isAutoPlayCheckBox=0x7f06000c;
        public static final int isHDCheckBox=0x7f060008;
        public static final int list_item_3d=0x7f060005;
        public static final int list_item_category=0x7f060003;
        public static final int list_item_duration=0x7f060006;
        public static final int list_item_hd=0x7f060004;
        public static final int list_item_thumbnail=0x7f060001;
        public static final int list_item_title=0x7f060002;
        public static final int ratingBar=0x7f060015;
        public static final int resultsCountEditText=0x7f06000d;
        public static final int searchButton=0x7f060009;
        public static final int searchEditText=0x7f060007;
        public static final int sortOnSpinner=0x7f06000e;
        public static final int videoView=0x7f060010;
        public static final int video_3d=0x7f060014;
        public static final int video_category=0x7f060012;
        public static final int video_description=0x7f060017;
        public static final int video_hd=0x7f060013;
        public static final int video_published_by_when=0x7f060011;
        public static final int video_title=0x7f06000f;
        public static final int video_views=0x7f060016;
    }
    public static final class layout {
        public static final int dialog=0x7f030000;
        public static final int list_item=0x7f030001;
        public static final int main=0x7f030002;
        public static final int settings=0x7f030003;
        public static final int splash=0x7f030004;
        public static final int video_entry=0x7f030005;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int button_search=0x7f040020;
        public static final int check_internet=0x7f04000c;
        public static final int choose_video_quality=0x7f040023;
        public static final int dialog_about_text_contacts=0x7f040013;
        public static final int dialog_about_text_developer=0x7f040012;
        public static final int dialog_about_text_jsoup=0x7f040014;
        public static final int dialog_about_text_version=0x7f040011;
        public static final int dialog_about_title=0x7f04000a;
        public static final int dialog_quit_button_negative=0x7f040009;
        public static final int dialog_quit_button_positive=0x7f040008;
        public static final int dialog_quit_text=0x7f040007;
        public static final int downloadBestQualityCheckBox=0x7f040026;
        public static final int info_click_search_button=0x7f04001f;
        public static final int info_shown=0x7f04001d;
        public static final int info_videos_from=0x7f04001e;
        public static final int info_views=0x7f040024;
        public static final int is3DCheckBox=0x7f040017;
        public static final int isAutoPlayCheckBox=0x7f040025;
        public static final int isHDCheckBox=0x7f040016;
        public static final int list_item_category=0x7f04001b;
        public static final int list_item_duration=0x7f04001c;
        public static final int list_item_title=0x7f04001a;
        public static final int menu_about=0x7f040001;
        public static final int menu_download=0x7f040004;
        public static final int menu_downloads=0x7f040003;
        public static final int menu_next=0x7f040005;
        public static final int menu_previous=0x7f040006;
        public static final int menu_settings=0x7f040002;
        public static final int no_items=0x7f04000b;
        public static final int progress_dialog_preparing_to_view_text=0x7f040022;
        public static final int progress_dialog_preparing_to_view_title=0x7f040021;
        public static final int progress_dialog_searching_text=0x7f040019;
        public static final int progress_dialog_searching_videos_title=0x7f040018;
        public static final int resultsCountTextView=0x7f040027;
        public static final int sortOnPublished=0x7f040029;
        public static final int sortOnRelevance=0x7f04002b;
        public static final int sortOnTextView=0x7f040028;
        public static final int sortOnViewCount=0x7f04002a;
        public static final int toastResultsCount=0x7f04002c;
        public static final int toast_can_not_play_download=0x7f04002d;
        public static final int toast_input_output_problem=0x7f04000f;
        public static final int toast_parser_problem=0x7f040010;
        public static final int toast_parsing_problem=0x7f04000e;
        public static final int toast_problem_occurred=0x7f04000d;
        public static final int touch_dialog_item_download=0x7f040015;
    }
}
