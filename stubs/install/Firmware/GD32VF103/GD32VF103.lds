/* Linker-script template of the GD32VF103 parts, in the stand-in IDE installation.
   The Target tab fills in the flash length in KB and the RAM origin and length in KB of the chosen part. */
OUTPUT_ARCH("riscv")
ENTRY(_start)

MEMORY
{
  FLASH (rxai!w) : ORIGIN = 0x08000000, LENGTH = $(flashLength)K
  RAM (wxa!ri)   : ORIGIN = $(ramOrigin), LENGTH = $(ramLength)K
}

_sp = ORIGIN(RAM) + LENGTH(RAM);

SECTIONS
{
  .text :
  {
    KEEP(*(.init))
    *(.text*)
    *(.rodata*)
    _etext = .;
  } > FLASH

  .data : AT (_etext)
  {
    _sdata = .;
    *(.data*)
    _edata = .;
  } > RAM

  .bss (NOLOAD) :
  {
    _sbss = .;
    *(.bss*)
    *(COMMON)
    _ebss = .;
  } > RAM
}
