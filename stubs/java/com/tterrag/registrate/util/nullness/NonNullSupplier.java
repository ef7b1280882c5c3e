// Stand-in for Registrate's NonNullSupplier: a supplier, and lazy() to make one once.
package com.tterrag.registrate.util.nullness;

import com.google.common.base.Suppliers;

import java.util.function.Supplier;

@FunctionalInterface
public interface NonNullSupplier<T> extends Supplier<T> {
    static <T> NonNullSupplier<T> lazy(Supplier<T> supplier) {
        return Suppliers.memoize(supplier::get)::get;
    }
}
