// Stand-in for the loader's AttachmentType: how to make an attachment's value and how to sync it.
package net.neoforged.neoforge.attachment;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public final class AttachmentType<T> {
    final Function<IAttachmentHolder, T> factory;
    final @Nullable AttachmentSyncHandler<T> syncHandler;

    private AttachmentType(Builder<T> builder) {
        this.factory = builder.factory;
        this.syncHandler = builder.syncHandler;
    }

    public static <T> Builder<T> builder(Function<IAttachmentHolder, T> factory) {
        return new Builder<>(factory);
    }

    /**
     * Unlike the loader's builder, this one takes no serializer or copy-on-death setting, only a
     * sync handler.
     */
    public static final class Builder<T> {
        private final Function<IAttachmentHolder, T> factory;
        private AttachmentSyncHandler<T> syncHandler;

        private Builder(Function<IAttachmentHolder, T> factory) {
            this.factory = factory;
        }

        public Builder<T> sync(AttachmentSyncHandler<T> handler) {
            this.syncHandler = handler;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
