package com.cylanor.client.dialogs;

import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * Only the type of an unused field of DetailsFragment; DetailsFragment shows the comment with its
 * own AlertDialog (showComment), so this dialog has no content of its own.
 */
public class CommentsDialog extends AppCompatDialogFragment {
}
