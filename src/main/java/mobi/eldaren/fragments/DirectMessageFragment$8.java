package mobi.eldaren.fragments;

class DirectMessageFragment$8
    implements Runnable
{

    DirectMessageFragment$8(DirectMessageFragment owner) {
        fragment = owner;
    }

    @Override
    public void run()
    {
        // Posted to the list so it runs after the new item is laid out. An empty adapter gives -1.
        fragment.listView.setSelection(fragment.adapter.getCount() - 1);
    }

    final DirectMessageFragment fragment;
}
