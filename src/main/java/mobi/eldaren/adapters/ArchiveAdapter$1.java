package mobi.eldaren.adapters;

/**
 * Empty class with no fields or methods.
 */
public class ArchiveAdapter$1
{
}
