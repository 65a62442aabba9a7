package com.tech.freak.wizardpager;

public final class R {
    public static final class style{public static final int WizardFormLabel = 0x7f0d0033; public static final int WizardPageContainer = 0x7f0d0197; public static final int WizardPageContent = 0x7f0d0034; public static final int WizardPageImage = 0x7f0d0198; public static final int WizardPageImageContainer = 0x7f0d0199; public static final int WizardPageTitle = 0x7f0d0035; }
    public static final class layout{public static final int fragment_page = 0x7f0400a0; public static final int fragment_page_geo = 0x7f0400a1; public static final int fragment_page_image = 0x7f0400a2; public static final int fragment_page_text = 0x7f0400a3; public static final int list_item_review = 0x7f0400ca; }
    public static final class array{public static final int image_photo_sources = 0x7f0a0001; }
    public static final class color{public static final int text_light = 0x7f0e00d0; public static final int review_green = 0x7f0e00ba;public static final int step_pager_next_tab_color = 0x7f0e00c2;public static final int step_pager_previous_tab_color = 0x7f0e00c3;public static final int step_pager_selected_last_tab_color = 0x7f0e00c4;public static final int step_pager_selected_tab_color = 0x7f0e00c5;}
    public static final class string{public static final int geo_status_found = 0x7f09033b; public static final int geo_status_location = 0x7f09033c; public static final int geo_status_searching = 0x7f09033d; public static final int review = 0x7f09034d; }
    public static final class drawable{public static final int ic_person = 0x7f020131; }
    public static final class dimen{public static final int list_item_height_small = 0x7f0b00d7; public static final int list_item_padding_left = 0x7f0b00d8; public static final int list_item_padding_right = 0x7f0b00d9;public static final int step_pager_tab_height = 0x7f0b00ef;public static final int step_pager_tab_spacing = 0x7f0b00f0;public static final int step_pager_tab_width = 0x7f0b00f1;}
    public static final class id{public static final int imageView = 0x7f100197; public static final int progressBar = 0x7f100277; public static final int editTextInput = 0x7f100279; public static final int textViewLocationStatus = 0x7f100275; public static final int textViewLocation = 0x7f100276; public static final int frameLayoutImageContainer = 0x7f100278;}
}
