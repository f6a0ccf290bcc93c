package mobi.eldaren;

/**
 * These are ids of integer resources, not the integers themselves. Read each actual value, for
 * example the action button limit, through Resources.getInteger.
 */
public final class R$integer
{
    /**
     * 2131361792 is 0x7F0A0000, meaning type 0x0A and entry 0. The ten ids run consecutively up to
     * 2131361801 (0x7F0A0009).
     */
    public static final int abc_max_action_buttons = 2131361792;
    public static final int activity_anim_duration = 2131361793;
    public static final int default_circle_indicator_orientation = 2131361794;
    public static final int default_title_indicator_footer_indicator_style = 2131361795;
    public static final int default_title_indicator_line_position = 2131361796;
    public static final int default_underline_indicator_fade_delay = 2131361797;
    public static final int default_underline_indicator_fade_length = 2131361798;
    public static final int google_play_services_version = 2131361799;
    public static final int spb_default_interpolator = 2131361800;
    public static final int spb_default_sections_count = 2131361801;

    public R$integer()
    {
    }
}
