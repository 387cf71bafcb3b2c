package com.solvitix.photoalbum;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int ic_launcher_background = 2131034219;
        public static int purple_500 = 2131034884;
        public static int teal_700 = 2131034897;
        public static int white = 2131034900;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_photo = 2131165349;
        public static int photo_selected_border = 2131165431;
        public static int spine_shadow_gradient = 2131165432;
        public static int swatch_selected_ring = 2131165433;

        private drawable() {
        }
    }

    public static final class id {
        public static int addPageButton = 2131230791;
        public static int autoSearchSwitch = 2131230810;
        public static int backgroundStatusTextView = 2131230811;
        public static int colorSwatchBorder = 2131230846;
        public static int colorSwatchRecyclerView = 2131230847;
        public static int colorSwatchView = 2131230848;
        public static int completePageButton = 2131230849;
        public static int deleteButton = 2131230872;
        public static int detectedInfoTextView = 2131230880;
        public static int displayModeStatusTextView = 2131230889;
        public static int editPane = 2131230904;
        public static int editedTextEditText = 2131230907;
        public static int exportButton = 2131230918;
        public static int exportPackageButton = 2131230919;
        public static int generateTextButton = 2131230937;
        public static int importPackageButton = 2131230961;
        public static int keywordEditText = 2131230972;
        public static int landmarkInfoTextView = 2131230974;
        public static int modeGridRadio = 2131231014;
        public static int modeSingleRadio = 2131231015;
        public static int modeSpreadRadio = 2131231016;
        public static int modeTabLayout = 2131231017;
        public static int newProjectButton = 2131231059;
        public static int pageCard = 2131231089;
        public static int pageCounterTextView = 2131231090;
        public static int pageFlow = 2131231091;
        public static int pageListRecyclerView = 2131231092;
        public static int pageThumbImage = 2131231093;
        public static int pageThumbLabel = 2131231094;
        public static int photoAreaFrame = 2131231105;
        public static int photoDisplayModeGroup = 2131231106;
        public static int photoThumbImage = 2131231107;
        public static int photoThumbSelectedBorder = 2131231108;
        public static int photoThumbSelectedLabel = 2131231109;
        public static int pickPhotosButton = 2131231110;
        public static int projectListButton = 2131231118;
        public static int projectMetaText = 2131231119;
        public static int projectNameHeaderText = 2131231120;
        public static int projectNameText = 2131231121;
        public static int projectRecyclerView = 2131231122;
        public static int recognizedTextView = 2131231125;
        public static int removePhotoButton = 2131231127;
        public static int renameButton = 2131231128;
        public static int searchLandmarkButton = 2131231147;
        public static int selectedPhotosRecyclerView = 2131231160;
        public static int singleGridColumn = 2131231169;
        public static int spreadContainer = 2131231183;
        public static int suggestPhotosButton = 2131231201;
        public static int titleBandBottom = 2131231235;
        public static int titleBandCenter = 2131231236;
        public static int titleBandLeft = 2131231237;
        public static int titleBandRight = 2131231238;
        public static int titleBandTop = 2131231239;
        public static int titleColorSwatchRecyclerView = 2131231240;
        public static int titleDirectionGroup = 2131231241;
        public static int titleDirectionHorizontal = 2131231242;
        public static int titleDirectionVertical = 2131231243;
        public static int titleEditText = 2131231245;
        public static int titleFontSpinner = 2131231246;
        public static int titlePositionBottom = 2131231247;
        public static int titlePositionCenter = 2131231248;
        public static int titlePositionGroup = 2131231249;
        public static int titlePositionLeft = 2131231250;
        public static int titlePositionRight = 2131231251;
        public static int titlePositionTop = 2131231252;
        public static int titleTextView = 2131231253;
        public static int titleVerticalView = 2131231254;
        public static int useBackgroundPhotoCheckBox = 2131231275;
        public static int viewerBackgroundImage = 2131231284;
        public static int viewerPager = 2131231285;
        public static int viewerPane = 2131231286;
        public static int viewerPhotoImage = 2131231287;
        public static int viewerPhotosRecyclerView = 2131231288;
        public static int viewerSinglePhotoImage = 2131231289;
        public static int viewerSpreadPhotoImage = 2131231290;
        public static int viewerText = 2131231291;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_project_list = 2131427357;
        public static int item_color_swatch = 2131427376;
        public static int item_page_thumb = 2131427377;
        public static int item_photo_thumb = 2131427378;
        public static int item_project = 2131427379;
        public static int item_viewer_photo = 2131427380;
        public static int page_viewer_item = 2131427438;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_PhotoAlbumApp = 2131755636;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131886080;

        private xml() {
        }
    }
}
